package video;

import com.tortador.mr100.jni.Live555Handler;
import com.tortador.mr100.jni.PreviewCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native video libraries that H264Activity loads (live555's RTSP client, ffmpeg,
 * Mp4v2 and the app's main library): outside code, not rebuilt. A Robolectric shadow of
 * Live555Handler, registered for every run in robolectric.properties. init plays a plain 1280x720
 * H.264 stream (parameter sets, the play result, then ten frames a second) to the preview listener
 * the app set, until shutDown; takePictrue writes the current frame as a plain JPEG;
 * recordStart/recordStop write the frames in between to an MP4 file whose header gives their length.
 */
@Implements(Live555Handler.class)
public class ShadowLive555Handler {

    private static final byte[] SPS = { 0x67, 0x4D, 0x00, 0x1F, (byte) 0xE5, 0x40, 0x28, 0x02, (byte) 0xD8, (byte) 0x80 };
    private static final byte[] PPS = { 0x68, (byte) 0xEE, 0x31, 0x12 };
    private static final byte[] KEY_FRAME = { 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33 };
    private static final byte[] FRAME = { 0x41, (byte) 0x9A, 0x02, 0x10 };

    private static volatile Thread stream;
    private static volatile int frames;
    /** The recording in progress: its file, start time and frames (length-prefixed), or null. */
    private static String recordPath;
    private static long recordStarted;
    private static ByteArrayOutputStream recorded;

    @Implementation
    protected static void init() {
        shutDown();
        frames = 0;
        Thread thread = new Thread(ShadowLive555Handler::play, "live555");
        thread.setDaemon(true);
        stream = thread;
        thread.start();
    }

    @Implementation
    protected static void shutDown() {
        Thread thread = stream;
        stream = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void play() {
        Thread self = Thread.currentThread();
        PreviewCallback listener = listener();
        if (listener == null) {
            return;
        }
        listener.onSps(SPS, 1280, 720);
        listener.onPps(PPS);
        listener.onPlayResult(0);
        for (int n = 0; stream == self; n++) {
            byte[] frame = n % 10 == 0 ? KEY_FRAME : FRAME;
            listener.onFrame(frame);
            frames++;
            synchronized (ShadowLive555Handler.class) {
                if (recorded != null) {
                    recorded.write(frame.length >>> 24);
                    recorded.write(frame.length >>> 16);
                    recorded.write(frame.length >>> 8);
                    recorded.write(frame.length);
                    recorded.write(frame, 0, frame.length);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The listener the native code reads from Live555Handler's field. */
    private static PreviewCallback listener() {
        try {
            Field field = Live555Handler.class.getDeclaredField("previewListener");
            field.setAccessible(true);
            return (PreviewCallback) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves the current frame as a JPEG; -1 when no stream plays or the file cannot be written. */
    @Implementation
    protected static int takePictrue(String path) {
        if (stream == null || frames == 0) {
            return -1;
        }
        BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x5B8DB8));
        g.fillRect(0, 0, 1280, 720);
        g.dispose();
        try {
            return ImageIO.write(image, "jpg", new File(path)) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static synchronized void recordStart(String path) {
        recordPath = path;
        recordStarted = System.currentTimeMillis();
        recorded = new ByteArrayOutputStream();
    }

    @Implementation
    protected static synchronized void recordStop() {
        if (recorded == null) {
            return;
        }
        int durationMs = (int) (System.currentTimeMillis() - recordStarted);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(recordPath))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // created
            out.writeInt(0); // modified
            out.writeInt(1000); // time scale: milliseconds
            out.writeInt(durationMs);
            out.writeInt(0x10000); // rate 1.0
            out.writeShort(0x100); // volume 1.0
            out.write(new byte[10]);
            for (int value : new int[] { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 }) {
                out.writeInt(value); // unity matrix
            }
            out.write(new byte[24]);
            out.writeInt(2); // next track id
            out.writeInt(8 + recorded.size());
            out.writeBytes("mdat");
            recorded.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        recorded = null;
    }
}
