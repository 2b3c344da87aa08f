package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WeChat's API factory. WeChat is a share service that is not rebuilt: a request is
 * kept in {@link #sent}, and the answer goes back as WeChat does it, by starting the app's
 * "wxapi.WXEntryActivity" with the result, which handleIntent hands to the app's callback. An
 * image that can be read is posted (ERR_OK); anything else fails (ERR_COMM).
 */
public class WXAPIFactory {

    /** Every request the app sent, in order. */
    public static final List<BaseReq> sent = new ArrayList<>();

    private static final String EXTRA_ERR = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true and the id is ignored; WeChat's SDK can return false.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (sent) {
                    sent.add(req);
                }
                boolean posted = false;
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                    posted = send.message != null && send.message.mediaObject != null
                            && send.message.mediaObject.imagePath != null
                            && new File(send.message.mediaObject.imagePath).canRead();
                }
                Intent answer = new Intent();
                answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_ERR, posted ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
                // Always true here; WeChat's SDK returns false for a request it cannot send.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
