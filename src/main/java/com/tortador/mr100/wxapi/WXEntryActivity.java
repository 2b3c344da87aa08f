/*
 * Receives share results from the imported IWXAPI and records them in two static flags for other
 * code to read. onCreate and onNewIntent both hand the incoming intent to the API, which calls
 * back onReq or onResp. onResp sets the flags, shows a toast on success and closes the activity.
 */
package com.tortador.mr100.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralretia.gd145.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static boolean shareSuccess = false;
	public static boolean responded = false;

	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the intent that
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as success; cancel, denial and every other code leave shareSuccess
		// false.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			shareSuccess = false;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			shareSuccess = false;
			break;
		case BaseResp.ErrCode.ERR_OK:
			shareSuccess = true;
			break;
		default:
			shareSuccess = false;
			break;
		}
		
		if (shareSuccess) {
			Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
		}
		
		// Set on every response, success or not, so readers can tell that a reply arrived.
		responded = true;
		finish();
	}

}
