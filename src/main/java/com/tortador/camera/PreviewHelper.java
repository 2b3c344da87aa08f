/*
 * Receives an H.264 stream through native callbacks, prefixes each unit with a 00 00 01 start
 * code, and decodes it with MediaCodec onto a SurfaceView. onSps and onPps store codec config that
 * startCodec uses when the first frame arrives. onFrame enqueues frames, and DecoderThread feeds
 * and drains the codec every 10 ms. startPreview calls Live555Handler.init(), and stopPreview
 * shuts it down, joins the thread and releases the codec. UI notifications go out as empty handler
 * messages 65280 to 65283.
 */
package com.tortador.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import com.tortador.mr100.TachApplication;
import com.tortador.mr100.jni.Live555Handler;
import com.tortador.mr100.jni.PreviewCallback;
import com.tortador.mr100.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 实时预览的回调管理、解码
 */
public class PreviewHelper implements PreviewCallback {

    private static final String TAG = "PreviewHelper";

    /**
     * Fallback codec config, already start-code prefixed, used with 1280x720 only when onSps has
     * not run before the first frame.
     */
    private static final byte[] defaultSps = { 0x0, 0x0, 0x1, 0x67, 0x4D, 0x00, 0x1F, (byte) 0xE5, 0x40, 0x28, 0x02, (byte) 0xD8, (byte) 0x80 };
    private static final byte[] defaultPps = { 0x0, 0x0, 0x1, 0x68, (byte) 0xEE, 0x31, 0x12 };

    private SurfaceView surfaceView;
    private Handler handler;

    /**
     * Set by onSps and read by startCodec only when an SPS was received.
     */
    private int width;
    private int height;

    public PreviewHelper(SurfaceView surfaceView, Handler handler) {
        this.surfaceView = surfaceView;
        this.handler = handler;

    }

    /**
     * Counts queued frames to build presentation times in microseconds: frame 3 gets 90.
     */
    private int frameIndex = 0;

    /**
     * Null means not previewing. It is created lazily by the first onFrame and nulled by
     * stopPreview.
     */
    private MediaCodec codec;
    /**
     * Set by the decoder thread on any exception. It makes onFrame drop frames and makes
     * stopPreview skip codec.stop(). stopPreview resets it.
     */
    private boolean codecError = false;

    private byte[] sps = null;
    private byte[] pps = null;

    /**
     * Shared between the callback thread, which adds, and the decoder thread, which polls, hence
     * the concurrent queue.
     */
    private Queue<byte[]> frameQueue = null;

    private DecoderThread decoderThread;

    /**
     * Failures are only logged. onFrame checks codec for null afterwards to decide whether to
     * start decoding.
     */
    private void startCodec() {
        try {
            Logger.d(TAG, "onFrame, width is " + width + ", height is " + height);
            codec = MediaCodec.createDecoderByType("video/avc");
            MediaFormat format;
            if (sps != null) {
                format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            } else {
                format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(defaultSps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(defaultPps));
            }
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            // Passing the surface makes released output buffers render straight to the view.
            codec.configure(format, surfaceView.getHolder().getSurface(), null, 0);
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "不支持硬编码_error:" + e.getMessage());
        }
    }

    /**
     * 解码线程
     */
    private class DecoderThread extends Thread {

        // Set before the thread starts, so a stop that comes first is not undone by run().
        private volatile boolean running = true;

        public void stopThread() {
            running = false;
        }

        @Override
        public void run() {
            // Each pass feeds at most one queued frame, drains every ready output buffer, then
            // sleeps.
            while (running) {
                try {
                    if (frameQueue != null && frameQueue.size() > 0) {
                        // A timeout of 0 returns at once. If it returns a negative index, the
                        // frame stays queued for the next pass.
                        int inputBufferIndex = codec.dequeueInputBuffer(0);
                        Logger.d(TAG, "decoderThread inputBufferIndex:" + inputBufferIndex);
                        if (inputBufferIndex >= 0) {
                            // Polled only after a buffer is secured, so no frame is removed
                            // without being fed.
                            byte[] frameData = frameQueue.poll();

                            ByteBuffer inputBuffer = codec.getInputBuffers()[inputBufferIndex];
                            ((Buffer) inputBuffer).clear();
                            inputBuffer.put(frameData, 0, frameData.length);
                            codec.queueInputBuffer(inputBufferIndex, 0, frameData.length, frameIndex * 30, 0);
                            ++frameIndex;
                        } else {
                            Logger.e(TAG, "decoderThread inputBuffer full...");
                        }
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                    Logger.d(TAG, "decoderThread outputBufferIndex:" + outputBufferIndex);
                    // Negative indexes, such as try-again-later, end the drain. true renders each
                    // buffer to the surface.
                    while (outputBufferIndex >= 0) {
                        codec.releaseOutputBuffer(outputBufferIndex, true);
                        outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                        Logger.d(TAG, "decoderThread outputBufferIndex:" + outputBufferIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "decoderThread exception:" + e.getMessage());
                    // The loop keeps running after an error, so stopPreview can still stop and
                    // join it.
                    codecError = true;
                }
                try {
                    // The sleep keeps the loop from spinning. stopPreview's interrupt cuts it
                    // short.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 实时预览视频流(回调)接口实现
     */
    @Override
    public void onFrame(byte[] data) {
        // byte[]数据解码
        if (codec == null) {
            // The first frame after a stop sets up a fresh queue, codec and decoder thread.
            Logger.d(TAG, "onFrame, create codec.");
            if (frameQueue != null) {
                frameQueue.clear();
            } else {
                frameQueue = new ConcurrentLinkedQueue<>();
            }
            // 初始化codec
            startCodec();
            if (codec == null) {
                // No decoder on this device: no thread is started and the frame is dropped.
                return;
            }
            // 开始解码图像帧数
            decoderThread = new DecoderThread();
            decoderThread.start();
            // 通知界面开始预览
            handler.sendEmptyMessage(65280);
        }

        if (!codecError && frameQueue != null) {
            // Adds the 00 00 01 start code, so a 5-byte unit becomes 8 bytes.
            byte[] frameData = new byte[data.length + 3];
            frameData[0] = 0x0;
            frameData[1] = 0x0;
            frameData[2] = 0x1;
            System.arraycopy(data, 0, frameData, 3, data.length);
            frameQueue.add(frameData);
            Logger.d(TAG, "onFrame, add data frame.");
        } else {
            Logger.e(TAG, "onFrame, isError of Codec, or datalist is null.");
            if (codecError) {
                Logger.e(TAG, "onFrame, isError of Codec");
            }
            if (frameQueue == null) {
                Logger.e(TAG, "onFrame, datalist is null");
            }
        }
    }

    @Override
    public void onPlayResult(int result) {
        Logger.d(TAG, "playResult:" + result);
        // Posts 65281 for result 0 and 65282 for any other result.
        handler.sendEmptyMessage(result == 0 ? 65281 : 65282);
    }

    @Override
    public void onPps(byte[] data) {
        // Stored start-code prefixed, the same form startCodec passes as csd-1.
        pps = new byte[data.length + 3];
        pps[0] = 0x0;
        pps[1] = 0x0;
        pps[2] = 0x1;
        System.arraycopy(data, 0, pps, 3, data.length);
    }

    @Override
    public void onSps(byte[] data, int width, int height) {
        this.width = width;
        this.height = height;
        // The application records whether the stream is 720 pixels high.
        if (height == 720) {
            TachApplication.getInstance().setPreview720(true);
        } else {
            TachApplication.getInstance().setPreview720(false);
        }
        // Kept prefixed for csd-0. Stream dimensions are saved above for the codec format.
        sps = new byte[data.length + 3];
        sps[0] = 0x0;
        sps[1] = 0x0;
        sps[2] = 0x1;
        System.arraycopy(data, 0, sps, 3, data.length);
    }

    public boolean isPreviewing() {
        Logger.d(TAG, "mainLayout.getChildCount(): isPreviewing");
        // True from the first decoded setup until stopPreview releases the codec.
        return codec != null;
    }

    public void startPreview() {
        // The codec is not created here. It is built on the first onFrame after
        // Live555Handler.init().
        if (codec == null) {
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.setAlpha(1.0f);

            //初始化Live555
            Live555Handler.init();
        } else {
            Logger.e(TAG, "tart not null");
        }
    }

    /**
     * Does nothing while no codec exists, so a second stop call has no effect.
     */
    public void stopPreview() {
        if (codec != null) {
            Logger.d(TAG, "SDL top recording");
            // Native streaming stops first, before the queue and codec are torn down.
            Live555Handler.shutDown();
            // Frames are cleared and the thread stopped and waited for before the codec is
            // released, so the thread stops dequeueing before release and cannot set codecError
            // after it is reset. frameIndex restarts at 0 for the next session.
            if (codec != null) {
                try {
                    frameIndex = 0;
                    if (frameQueue != null) {
                        frameQueue.clear();
                        frameQueue = null;
                    }
                    if (decoderThread != null) {
                        decoderThread.stopThread();
                        // The interrupt wakes the thread's sleep, and join waits for its loop to
                        // exit.
                        decoderThread.interrupt();
                        decoderThread.join();
                        decoderThread = null;
                    }
                    // codec.stop() is skipped after a decode error, but release() always runs.
                    if (!codecError) {
                        codec.stop();
                    }
                    codec.release();
                    codec = null;
                    codecError = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "top:" + e.toString());
                }
            }
            Logger.d(TAG, "SDL top end");
            // The surface is hidden and message 65283 posted even if teardown threw.
            surfaceView.setAlpha(0.0f);
            surfaceView.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessage(65283);
        }
    }
}
