/*
 * Drives the live camera preview: one shared instance registers itself with the native preview
 * layer as its listener, starts and stops the native stream, and routes each received frame either
 * to an OpenGL renderer (software path) or to a hardware decoder drawing on a SurfaceView. The
 * parameter-set callbacks (onSPSFrame, onPPSFrame) need to arrive before onFrame so that the codec
 * is created with the stream's own headers and size; otherwise the built-in defaults are used. A
 * handler turns the results of resolution and bit-rate commands into toasts and, when a resolution
 * change succeeds, restarts the preview. Picture capture and recording are handed straight to the
 * native layer.
 */
package com.tortador.cameraboard.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.tortador.cameraboard.business.NativeDecoder;
import com.tortador.cameraboard.jni.PreviewJNI;
import com.tortador.cameraboard.listener.CmdResultListener;
import com.tortador.cameraboard.listener.NativeDecoderListener;
import com.tortador.cameraboard.listener.PreviewListener;
import com.tortador.cameraboard.listener.TakePictureListener;
import com.tortador.cameraboard.model.PreviewResolutionMode;
import com.tortador.cameraboard.view.GLFrameRenderer;
import com.tortador.cameraboard.view.GLFrameSurface;
import com.tortador.common.utils.ConverterUtil;
import com.tortador.common.utils.Log;
import com.tortador.common.utils.WiFiUtil;
import com.ralretia.TachApplication;
import com.ralretia.gd145.MainActivity;
import com.ralretia.gd145.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PreviewController implements PreviewListener {
    private static final String TAG = "PreviewController";

    /**
     * Fallback parameter set that onFrame passes to createCodec when no SPS has been received,
     * paired there with a fixed 1280x720 size.
     */
    private static final byte[] SPS = new byte[]{
            0x00, 0x00, 0x01, 0x67, 0x4D, 0x00, 0x1F, (byte) 0xE5,
            0x40, 0x28, 0x02, (byte) 0xD8, (byte) 0x80                //720P sps
    };
    /**
     * Fallback PPS that onFrame uses when onPPSFrame has not yet supplied one.
     */
    private static final byte[] PPS = new byte[]{
            0x00, 0x00, 0x01, 0x68, (byte) 0xEE, 0x31, 0x12
    };

    /**
     * Created eagerly, and the constructor registers it with PreviewJNI, so every native preview
     * callback lands on this single object.
     */
    private static final PreviewController ourInstance = new PreviewController();

    private GLFrameRenderer renderer;
    private GLFrameSurface frameSurface;
    private SurfaceView mSurfaceView;
    private Activity activity;
    /**
     * Stream size from the last onSPSFrame; it stays zero until then, which is why setSurface
     * checks it before sizing the renderer.
     */
    private int width = 0, height = 0;
    /**
     * Parameter sets as received, each with a 00 00 01 start code prepended; they stay null until
     * their callbacks fire, and onFrame then falls back to SPS/PPS.
     */
    private byte[] spsBuffer = null;
    private byte[] ppsBuffer = null;

    /**
     * Chosen per stream in onSPSFrame: true for any height other than 720, which sends frames to
     * the GL renderer instead of the decoder.
     */
    private boolean isUseSoftwareDecodeFrame = false;

    /**
     * Decoder output goes to the renderer at the current stream size; renderer is used without a
     * null check, so setSurface has to have run before decoding produces data.
     */
    private NativeDecoderListener listener = new NativeDecoderListener() {
        @Override
        public void onDataDecoded(ByteBuffer data, int format) {
            Log.d(TAG, "onDataDecoded of format: " + format);
            renderer.update(data, width, height, format);
            Log.d(TAG, "onDataDecoded after.");
        }
    };

    MainActivity.TachHandler tachHandler;
    public static final int MSG_SET_PREVIEW_BIT_RATE_SUCCESS = 2;
    public static final int MSG_SET_PREVIEW_BIT_RATE_FAIL = 3;
    /**
     * Frame-rate sampling state for the timers: frameNum is read and reset every second, while
     * lowFrameNum and normalFrameNum count consecutive low or normal seconds, each capped at 100.
     */
    boolean openFrameRate = false;
    int normalFrameNum;
    int lowFrameNum;
    int frameNum;
    public Timer calculateFrameRateTimer;

    public static PreviewController getInstance() {
        return ourInstance;
    }

    private Handler handler = new Handler() {

        // Messages 0 and 1 are the resolution results from setPreviewResolution; 2 and 3 are the
        // bit-rate results from setPreviewBitRate.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:  //change preview resolution success
                    Log.d(TAG, "Switch Preview");
                    Toast.makeText(activity.getApplicationContext(), R.string.set_preview_success, Toast.LENGTH_SHORT).show();
                    // A successful resolution change restarts the preview, because
                    // setPreviewResolution stopped it before sending the command.
                    PreviewController.getInstance().startPreview();
                    break;
                case 1:
                    Toast.makeText(activity.getApplicationContext(), R.string.set_preview_failed, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SET_PREVIEW_BIT_RATE_SUCCESS:
                    // The stored flag is inverted instead of being set from the requested rate, so
                    // it stays correct only while every successful change flips the rate.
                    boolean r = !TachApplication.getInstance().getLowBitRate();
                    TachApplication.getInstance().setLowBitRate(r);
                    if (TachApplication.getInstance().getLowBitRate())
                        Toast.makeText(activity.getApplicationContext(), "set to Low bit rate success", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(activity.getApplicationContext(), "set to High bit rate success", Toast.LENGTH_LONG).show();
                    break;
                case MSG_SET_PREVIEW_BIT_RATE_FAIL:
                    Toast.makeText(activity.getApplicationContext(), "set bit rate failed", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private boolean isPreviewing = false;
    private NativeDecoder decoder = new NativeDecoder();

    private PreviewController() {
        PreviewJNI.setPreviewListener(this);
    }

    /**
     * Reuses a renderer the surface already has, so repeated calls never attach a second one. If
     * the stream size is already known (surface set after onSPSFrame), the renderer is sized
     * immediately.
     */
    public void setSurface(Activity activity, GLFrameSurface surface) {
        this.activity = activity;
        this.frameSurface = surface;

        if (surface.hasRenderer()) {
            renderer = surface.getRenderer();
        } else {
            renderer = new GLFrameRenderer(surface);
            surface.setRenderer(renderer);
        }

        if (width > 0 && height > 0) {
            renderer.update(width, height);
        }
    }

    /**
     * Target of the hardware decoder; createCodec picks it up on the first frame, so it needs to
     * be set before frames arrive.
     */
    public void setSurfaceView(Activity activity, SurfaceView surface) {
        this.activity = activity;
        this.mSurfaceView = surface;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    /**
     * Re-arms decoding on every call, but only the first call after a stop starts the native
     * connection to the router IP from WiFiUtil; later calls just log. It locks on the instance to
     * run one at a time with onFrame.
     */
    public void startPreview() {
        Log.e(TAG, "startPreview...");
        synchronized (ourInstance) {
            openDecode();
            if (!isPreviewing) {
                isPreviewing = true;
                String ip = WiFiUtil.getRouterIP(activity);
                Log.d(TAG, "start preview of ip : " + ip);
                PreviewJNI.init(ip);
            } else {
                Log.e(TAG, "connect not null");
            }
        }
    }

    /**
     * Does nothing unless previewing. The order is native shutdown, then codec teardown, then
     * hiding the SurfaceView on the UI thread; onPPSFrame shows it again for the next stream.
     */
    public void stopPreview() {
        if (isPreviewing) {
            Log.d(TAG, "SDL stop recording");
            isPreviewing = false;
            PreviewJNI.shutDown();
            Log.d(TAG, "SDL top end");
            destoryDecode();
            setSurfaceViewVisible(false);
        }
    }

    public void destoryDecode() {
        if (decoder == null)
            return;
        decoder.destroyCodec();
    }

    /**
     * Called at the start of every startPreview, before the native connection is opened.
     */
    public void openDecode() {
        decoder.isDecodeOpen = true;
    }

    /**
     * A null path fails at once on the caller's thread. Otherwise a worker thread polls every 300
     * ms until no capture is in progress, then captures, and the listener is called on that worker
     * thread.
     */
    public void takePicture(final String takePicPath, final TakePictureListener listener) {
        if (takePicPath == null) {
            if (listener != null)
                listener.onFailed();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (PreviewJNI.isTakingPicture()) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                boolean success = PreviewJNI.takePicture(takePicPath);
                if (listener != null) {
                    if (success)
                        listener.onSuccess();
                    else
                        listener.onFailed();
                }
            }
        }).start();
    }

    public void startRecord(String path) {
        PreviewJNI.recordStart(path);
    }

    public void stopRecord() {
        PreviewJNI.recordStop();
    }

    @Override
    public void onSPSFrame(byte[] bytes, int videowidth, int videoheight) {
        // Height 720 selects mode R_720P and hardware decoding; any other height (e.g. 480)
        // selects R_VGA and software frames, and the native side is told which path to deliver.
        width = videowidth;
        height = videoheight;
        if (renderer != null)
            renderer.update(width, height);
        if (videoheight == 720) {
            TachApplication.getInstance().setPreviewResolutionMode(PreviewResolutionMode.R_720P);
            isUseSoftwareDecodeFrame = false;
        } else {
            TachApplication.getInstance().setPreviewResolutionMode(PreviewResolutionMode.R_VGA);
            isUseSoftwareDecodeFrame = true;
        }
        PreviewJNI.setDecodeFrame(isUseSoftwareDecodeFrame);
        // Stored with a 00 00 01 start code, so a 10-byte SPS becomes 13 bytes, ready to be used
        // as codec configuration in onFrame.
        spsBuffer = new byte[bytes.length + 3];
        spsBuffer[0] = 0;
        spsBuffer[1] = 0;
        spsBuffer[2] = 1;
        System.arraycopy(bytes, 0, spsBuffer, 3, bytes.length);
    }

    @Override
    public void onPPSFrame(byte[] bytes) {
        ppsBuffer = new byte[bytes.length + 3];
        ppsBuffer[0] = 0;
        ppsBuffer[1] = 0;
        ppsBuffer[2] = 1;
        System.arraycopy(bytes, 0, ppsBuffer, 3, bytes.length);
        // A PPS means the stream can now be decoded, so the SurfaceView hidden by stopPreview is
        // shown again.
        setSurfaceViewVisible(true);
    }

    @Override
    public void onFrame(byte[] frame) {
        synchronized (ourInstance) {
            // The codec is created lazily on the first frame and then reused until destroyed; if
            // the headers are missing, the SPS/PPS constants are used at 1280x720.
            if (!decoder.isCodecCreated()) {
                Log.d(TAG, "onFrame, create codec of sps : " + ConverterUtil.bytes2Hex(spsBuffer));
                decoder.createCodec(listener, mSurfaceView,
                        spsBuffer == null ? SPS : spsBuffer,
                        ppsBuffer == null ? PPS : ppsBuffer,
                        spsBuffer == null ? 1280 : width,
                        spsBuffer == null ? 720 : height);
            }
            // Frames arriving after stopPreview are dropped, although the codec above may already
            // have been created for them.
            if (isPreviewing) {
                Log.d(TAG, "onFrame, add data frame, isUseSoftwareDecodeFrame is " + isUseSoftwareDecodeFrame);
                if (isUseSoftwareDecodeFrame) {
                    // Software path: the raw frame bytes go to the renderer with the stream size
                    // taken from onSPSFrame.
                    if (renderer != null) {
                        ByteBuffer byteBuffer = ByteBuffer.allocate(frame.length);
                        byteBuffer.put(frame);
                        renderer.update(byteBuffer, width, height, 19);
                    }
                } else {
                    // prepend the start code before handing the frame to the decoder
                    byte[] buf = new byte[frame.length + 3];
                    buf[0] = 0;
                    buf[1] = 0;
                    buf[2] = 1;
                    System.arraycopy(frame, 0, buf, 3, frame.length);
                    // For example, a 1000-byte frame is passed on as 1003 bytes.
                    decoder.addData(buf);
                }
            } else {
                Log.e(TAG, "onFrame, is not previewing.");
            }
        }
    }

    @Override
    public void playResult(int result) {
        Log.d(TAG, "playResult:" + result);
        // Any nonzero native result ends the preview; zero only logs.
        if (result != 0)
            stopPreview();
    }

    private void setSurfaceVisible(final boolean visible) {
        // View changes are posted to the activity's UI thread, so this can be called from any
        // thread as long as activity has been set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (frameSurface != null) {
                    frameSurface.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    frameSurface.setAlpha(visible ? 1 : 0);
                }
            }
        });
    }

    private void setSurfaceViewVisible(final boolean visible) {
        // Same pattern as setSurfaceVisible, applied to the decoder's SurfaceView.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceView != null) {
                    mSurfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    mSurfaceView.setAlpha(visible ? 1 : 0);
                }
            }
        });
    }

    /**
     * Runs only when openFrameRate is set and no timer exists. Each second, a count below 26
     * switches to 640x480 at once while the mode value is 0. Otherwise, when the count is normal
     * and the mode value is not 0, the fourth consecutive normal second (normalFrameNum > 3)
     * switches to 1280x720.
     */
    private void doAdaptiveSwitchPreview() {
        if (calculateFrameRateTimer == null && openFrameRate) {
            calculateFrameRateTimer = new Timer();
            calculateFrameRateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "FrameRate: " + frameNum + "ps");
                    if (frameNum < 26) {// low frame rate in the last second
                        if (lowFrameNum < 100)
                            lowFrameNum++;
                        normalFrameNum = 0;
                    } else {
                        lowFrameNum = 0;
                        if (normalFrameNum < 100)
                            normalFrameNum++;
                    }
                    if (lowFrameNum > 0) {//帧率太低
                        if (TachApplication.getInstance().getPreviewResolutionMode().getValue() == 0) {
                            Log.e(TAG, "frame 切换到VGA");
                            setPreviewResolution(640, 480);
                        }
                    } else if (TachApplication.getInstance().getPreviewResolutionMode().getValue() != 0) {
                        if (normalFrameNum > 3) {
                            Log.e(TAG, "frame 切换到720P");
                            setPreviewResolution(1280, 720);
                        }
                    }
                    frameNum = 0;

                }
            }, 1000, 1000);
        }
    }

    private void doAdaptiveSwitchBitRate() {

        // Turns sampling on and starts the shared timer if none is running. Each second it reports
        // the frame count to MainActivity's handler as message 113 under key framerate, updates
        // the low and normal counters against 25, and then resets the count.
        openFrameRate = true;
        if (calculateFrameRateTimer == null && openFrameRate) {
            calculateFrameRateTimer = new Timer();
            calculateFrameRateTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "frameRate: " + frameNum + "ps");
                    sendMessageToTachHander(113, "framerate", "" + frameNum);
                    if (frameNum < (25)) {
                        if (lowFrameNum < 100)
                            lowFrameNum++;
                        normalFrameNum = 0;
                    } else {
                        lowFrameNum = 0;
                        if (normalFrameNum < 100)
                            normalFrameNum++;
                    }
                    if (lowFrameNum > 0) {//帧率太低

                    } else
                    {
                        if (normalFrameNum > 3) {
                        }
                    }
                    frameNum = 0;

                }
            }, 1000, 1000);
        }


    }

    /**
     * Cancels and clears the shared timer so that either sampler can be started again.
     */
    private void closeAdaptiveSwitchBitRate() {
        if (calculateFrameRateTimer == null)
            return;
        calculateFrameRateTimer.cancel();
        calculateFrameRateTimer = null;
        openFrameRate = false;
    }

    private void sendMessageToTachHander(int id, String key, String params) {
        Message msg = new Message();
        Bundle b = new Bundle();// 存放数据
        b.putString(key, params);
        msg.setData(b);
        msg.what = id;
        // Sends through the static handler on MainActivity, not through this class's tachHandler
        // field.
        MainActivity.tachHandler.sendMessage(msg);
    }

    /**
     * Stops the stream first, then sends the resolution command after 50 ms; the result arrives on
     * handler as message 0 (restart the preview) or 1.
     */
    private void setPreviewResolution(final int width, final int height) {
        PreviewController.getInstance().stopPreview();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CmdController.getInstance().changePreviewResolution(width, height, new CmdResultListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        }, 50);
    }

    /**
     * Uses the same 50 ms delay as the resolution change but leaves the preview running; the
     * result becomes message 2 or 3.
     */
    private void setPreviewBitRate(final int bitRate) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CmdController.getInstance().changePreviewBitRate(bitRate, new CmdResultListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        handler.sendEmptyMessage(MSG_SET_PREVIEW_BIT_RATE_SUCCESS);
                    }

                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(MSG_SET_PREVIEW_BIT_RATE_FAIL);
                    }
                });
            }
        }, 50);
    }

}
