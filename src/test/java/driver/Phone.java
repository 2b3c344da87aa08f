package driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import drone.DroneStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The phone's part, under Robolectric: it starts the launcher activity, runs the services and
 * activities the app starts, lets the main thread work as time passes, and taps, types and goes
 * back as a user does. What is on screen can be listed or drawn.
 */
public class Phone {

    /**
     * The top of the deque is the foreground screen. Opening pushes and finishing pops.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** What the app handed to other apps (a share chooser, a browser), newest last. */
    public final List<Intent> handedOut = new ArrayList<>();
    /**
     * How many handedOut entries describe() has already listed, so each is listed once.
     */
    private int handedOutShown;
    /**
     * At most one running service per class; startService skips a class already here.
     */
    private final List<Object> services = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The toast text last returned by newToast.
     */
    private CharSequence lastToast;

    /**
     * Null until the first tick, so that first tick always announces the Wi-Fi state.
     */
    private Boolean wifiWasOn;
    private long lastScan;
    private Object lastEnabled;

    public Phone() {
        scan();
        // the phone's own storage, mounted and with room to spare
        java.io.File storage = android.os.Environment.getExternalStorageDirectory();
        storage.mkdirs();
        android.os.storage.StorageManager storageManager =
                (android.os.storage.StorageManager) app.getSystemService(android.content.Context.STORAGE_SERVICE);
        shadowOf(storageManager).resetStorageVolumeList();
        shadowOf(storageManager).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary", storage,
                "Internal storage", android.os.UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).build());
        // The stats are 2^20 blocks in all, with half of them free and available.
        org.robolectric.shadows.ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        // the phone's hardware H.264 decoder
        org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> in.position(in.limit())));
        // its media player plays any sound or video: each lasts 2 s here
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        // the guide video the app carries is 2 s long
        int guide = app.getResources().getIdentifier("guide1", "raw", app.getPackageName());
        // The guide is known by its android.resource URI, which is the form the app plays it by.
        knowVideo(android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + guide), 2000);
        // a file handed over open is known by the file it reads
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> openFile(fd));
    }

    /**
     * Reads the private fd number by reflection and resolves /proc/self/fd/N, which works only
     * where /proc exists. Any failure falls back to fd.toString(), which matches no known video.
     */
    private static String openFile(java.io.FileDescriptor fd) {
        try {
            java.lang.reflect.Field number = java.io.FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (ReflectiveOperationException | java.io.IOException e) {
            return fd.toString();
        }
    }

    /**
     * The key is path plus length, so a file that is rewritten at a new length is read again.
     */
    private final java.util.Set<String> videosRead = new java.util.HashSet<>();

    /** The phone's media framework reads each new video's length from its file's movie header. */
    private void readVideos() {
        // listFiles returns null when the folder cannot be listed; that case is treated as no
        // videos.
        java.io.File[] videos = mediaFolder().listFiles((dir, name) -> name.endsWith(".mp4"));
        for (java.io.File video : videos == null ? new java.io.File[0] : videos) {
            if (!videosRead.add(video.getPath() + ":" + video.length())) {
                continue;
            }
            try {
                byte[] head = java.nio.file.Files.readAllBytes(video.toPath());
                String text = new String(head, java.nio.charset.StandardCharsets.ISO_8859_1);
                // The first "mvhd" in the file's bytes is taken as the movie header. The whole
                // file is read to find it.
                int box = text.indexOf("mvhd");
                if (box < 0) {
                    continue;
                }
                // The header starts at the version byte. 32 bytes cover the longest layout: 20 + 4
                // + 8.
                java.nio.ByteBuffer mvhd = java.nio.ByteBuffer.wrap(head, box + 4, 32);
                boolean v1 = mvhd.get(mvhd.position()) == 1;
                // Skipped are version and flags (4 bytes), then creation and modification times, 4
                // bytes each in version 0 or 8 in version 1. That gives 12 or 20.
                mvhd.position(mvhd.position() + (v1 ? 20 : 12));
                long scale = mvhd.getInt();
                long length = v1 ? mvhd.getLong() : mvhd.getInt() & 0xFFFFFFFFL;
                // The length in ms is length × 1000 / scale. For example, scale 600 and length
                // 1200 give 2000 ms. A scale of 0 throws, and the file is then skipped.
                knowVideo(android.net.Uri.parse(video.getPath()), (int) (length * 1000 / scale));
            } catch (java.io.IOException | RuntimeException e) {
                // not a video the phone can read
            }
        }
    }

    private void knowVideo(android.net.Uri uri, int durationMs) {
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                org.robolectric.shadows.util.DataSource.toDataSource(app, uri),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    /** A small JPEG picture put into the app's folder, as a user copying one in would. */
    public java.io.File putPicture(String name) throws java.io.IOException {
        // The picture is 64 × 48 pixels, saved as JPEG at quality 80.
        java.io.File picture = new java.io.File(mediaFolder(), name);
        FileOutputStream out = new FileOutputStream(picture);
        try {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return picture;
    }

    /** Where the phone keeps the app's pictures and videos. */
    public java.io.File mediaFolder() {
        // Created on every call, so callers can always write into it.
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "GD145");
        folder.mkdirs();
        return folder;
    }

    /**
     * The Wi-Fi networks around the phone, with their passwords: the access point of the drone
     * stand-in that is on, under the name and password it has now, and a home network.
     */
    private java.util.Map<String, String> nearby() {
        java.util.Map<String, String> nearby = new java.util.LinkedHashMap<>();
        DroneStandIn drone = DroneStandIn.running;
        if (drone != null) {
            nearby.put(drone.ssid, drone.password);
        }
        // Insertion order puts the drone's network first and HomeNet after it.
        nearby.put("HomeNet", "homepass1");
        return nearby;
    }

    private void scan() {
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        int level = -40;
        for (String ssid : nearby().keySet()) {
            // Levels fall from -50 by 10 per network, so earlier entries are stronger. All are on
            // 2437 MHz. BSSIDs end in a single digit.
            results.add(org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(),
                    "[WPA2-PSK-CCMP][ESS]", level -= 10, 2437));
        }
        shadowOf(wifi()).setScanResults(results);
    }

    private android.net.wifi.WifiManager wifi() {
        return (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
    }

    /**
     * The phone's Wi-Fi: it announces a switch on or off, rescans about once a second while on,
     * and joins a network the app enables when the saved password is the network's own.
     */
    @SuppressWarnings("unchecked")
    private void wifiTick() {
        android.net.wifi.WifiManager wifi = wifi();
        boolean on = wifi.isWifiEnabled();
        if (wifiWasOn == null || on != wifiWasOn) {
            wifiWasOn = on;
            app.sendBroadcast(new Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
                    android.net.wifi.WifiManager.EXTRA_WIFI_STATE,
                    on ? android.net.wifi.WifiManager.WIFI_STATE_ENABLED : android.net.wifi.WifiManager.WIFI_STATE_DISABLED));
        }
        // A rescan happens only after more than 1000 ms of wall time.
        if (on && System.currentTimeMillis() - lastScan > 1000) {
            lastScan = System.currentTimeMillis();
            scan();
            app.sendBroadcast(new Intent(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        // Compared with the last one handled, so each enable leads to at most one join.
        Object enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (on && enabled != null && !enabled.equals(lastEnabled)) {
            lastEnabled = enabled;
            int id = ((android.util.Pair<Integer, Boolean>) enabled).first;
            java.util.Map<String, String> nearby = nearby();
            for (android.net.wifi.WifiConfiguration config : wifi.getConfiguredNetworks()) {
                // WifiConfiguration keeps SSID and key in quotes, which are stripped before
                // comparing. A missing SSID or wrong key matches nothing, and no join is
                // announced.
                String ssid = config.SSID == null ? "" : config.SSID.replace("\"", "");
                String key = config.preSharedKey == null ? "" : config.preSharedKey.replace("\"", "");
                if (config.networkId == id && key.equals(nearby.get(ssid))) {
                    android.net.wifi.WifiInfo joined = org.robolectric.shadows.ShadowWifiInfo.newInstance();
                    shadowOf(joined).setSSID(ssid);
                    shadowOf(wifi).setConnectionInfo(joined);
                    android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI,
                            0, true, android.net.NetworkInfo.State.CONNECTED);
                    app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                            .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info));
                }
            }
        }
    }

    /**
     * Returns this so a launch can be chained onto the constructor.
     */
    public Phone launch(Class<? extends Activity> launcher) {
        open(new Intent(app, launcher));
        settle();
        return this;
    }

    /** Closes every screen and stops every service, as when the app's process ends. */
    public void close() {
        // Screens are ended top first, each one paused, stopped and destroyed.
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        for (Object service : services) {
            ((Service) service).onDestroy();
        }
        services.clear();
    }

    public Activity foreground() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Lets the main thread run for ms of real time, its looper's clock keeping pace, and brings up
     * what was started.
     */
    public void waitFor(long ms) {
        // Real time passes in steps of at most 50 ms. The main looper is idled by the time that
        // actually passed, so the two clocks stay together. At least one step always runs. The
        // total can go past ms.
        long start = System.currentTimeMillis();
        long advanced = 0;
        do {
            sleep(Math.min(50, ms));
            long elapsed = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - advanced));
            advanced = elapsed;
            settle();
            refreshDisplay();
        } while (advanced < ms);
    }

    /** With real graphics, the display draws the screen as time passes, so its animations advance. */
    private void refreshDisplay() {
        // Drawing happens only under real graphics; otherwise it is skipped.
        if (org.robolectric.shadows.ShadowView.useRealGraphics() && foreground() != null) {
            draw();
        }
    }

    private Bitmap display;

    /** Draws the screen, and any dialog over it, into the display's picture. */
    private Bitmap draw() {
        View decor = foreground().getWindow().getDecorView();
        // Sizes are held at 1 or more, since a bitmap cannot be zero-sized.
        int width = Math.max(1, decor.getWidth()), height = Math.max(1, decor.getHeight());
        // The picture is reused while the screen keeps its size.
        if (display == null || display.getWidth() != width || display.getHeight() != height) {
            display = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(display);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // The screen is dimmed at alpha 0x66, and the dialog is drawn centred over it.
            canvas.drawARGB(0x66, 0, 0, 0);
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        return display;
    }

    /** Lets the app run, a tenth of a second at a time, until done is true or maxMs have passed. */
    public void waitUntil(java.util.function.BooleanSupplier done, long maxMs) {
        // The condition is checked before each 100 ms step. A timeout returns without failing, so
        // the caller's assertion decides.
        for (long waited = 0; waited < maxMs && !done.getAsBoolean(); waited += 100) {
            waitFor(100);
        }
    }

    /**
     * Each URL is followed only once.
     */
    private final java.util.Set<String> browsed = new java.util.HashSet<>();

    /**
     * The phone's browser: a web view the app points at a page on this machine follows that
     * page's redirect, handing it to the app's WebViewClient as Android does.
     */
    private void browse() {
        if (foreground() == null) {
            return;
        }
        List<View> views = new ArrayList<>();
        collect(root(), views);
        for (View view : views) {
            if (!(view instanceof android.webkit.WebView)) {
                continue;
            }
            android.webkit.WebView web = (android.webkit.WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url == null || !url.startsWith("http://127.0.0.1") || !browsed.add(url)) {
                continue;
            }
            try {
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                // Redirects are not followed here. The Location header is handed to the app's
                // client, as Android does.
                http.setInstanceFollowRedirects(false);
                String location = http.getHeaderField("Location");
                http.disconnect();
                if (location != null) {
                    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
                }
            } catch (java.io.IOException e) {
                // On failure the client gets code -2, WebViewClient's host-lookup error.
                shadowOf(web).getWebViewClient().onReceivedError(web, -2, e.getMessage(), url);
            }
        }
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Runs what is due on the main thread and follows activity and service starts and finishes. */
    public void settle() {
        // New videos are read before anything runs, so the app sees their lengths.
        readVideos();
        // Runs up to 20 rounds and stops at the first round that changes nothing. A round opens at
        // most one screen.
        for (int round = 0; round < 20; round++) {
            wifiTick();
            browse();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            Intent next = null;
            if (foreground() != null) {
                // A start from the foreground screen is taken first, then one made through the
                // application.
                next = shadowOf(foreground()).getNextStartedActivity();
            }
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                open(next);
                changed = true;
            } else if (next != null) {
                handedOut.add(next);
                changed = true;
            }
            // Finished screens are popped, and the one below is restarted, resumed and given
            // focus.
            while (!stack.isEmpty() && foreground().isFinishing()) {
                ActivityController<? extends Activity> top = stack.pop();
                top.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume().windowFocusChanged(true);
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            // An activity alias is opened as its target class.
            String target = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).targetActivity;
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target != null ? target : name);
            if (!stack.isEmpty()) {
                // The old top loses focus and stops before the new screen is set up.
                stack.peek().windowFocusChanged(false).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.push(controller);
            controller.setup();
            controller.windowFocusChanged(true);
        } catch (Exception e) {
            throw new IllegalStateException("cannot open " + intent, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Object running : services) {
                // A service already running is not started again, and its new intent is dropped.
                if (running.getClass() == cls) {
                    return;
                }
            }
            // Started with flags 0 and start id 1.
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            services.add(service);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog on top of the screen, if one shows. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : foreground().getWindow().getDecorView();
    }

    /** The view with that id on the top screen, or in the open dialog, shown or not. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // An id of 0 means the app has no id by that name.
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        View view = root().findViewById(id);
        // Views under an open dialog are found too; reach() then refuses them.
        if (view == null && dialog() != null) {
            view = foreground().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException(idName + " is not on screen");
        }
        return view;
    }

    /** The view a finger can reach: shown with its parents, with a size, and not under a dialog. */
    private View reach(String idName) {
        View view = find(idName);
        // Refused when hidden, when sized 0 in either direction, or when it belongs to a window
        // other than the top one.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || view.getRootView() != root()) {
            throw new IllegalArgumentException(idName + " is not on screen");
        }
        return view;
    }

    /** A tap on the view: a finger goes down on it and comes up after pressMs. */
    public void click(String idName) {
        press(idName, 80);
    }

    public void press(String idName, long pressMs) {
        View view = reach(idName);
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A press longer than 100 ms lets the main thread run while the finger is down, as a long
        // press needs. A shorter press only sleeps.
        if (pressMs > 100) {
            waitFor(pressMs);
        } else {
            sleep(pressMs);
        }
        long up = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A finger drawn across the view, from one side to the other (left means right to left). */
    public void swipe(String idName, boolean left) {
        View view = reach(idName);
        long t = SystemClock.uptimeMillis();
        // Left runs from 90% to 10% of the width, right the other way, at mid-height.
        float y = view.getHeight() / 2f, from = view.getWidth() * (left ? 0.9f : 0.1f), to = view.getWidth() * (left ? 0.1f : 0.9f);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart, with the finger up at 220 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, to, y, 0));
        waitFor(600);
    }

    /** Two quick taps on the view. */
    public void doubleTap(String idName) {
        View view = reach(idName);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        // The second tap goes down 160 ms after the first.
        view.dispatchTouchEvent(MotionEvent.obtain(t + 160, t + 160, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 160, t + 220, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(400);
    }

    /** A tap on row n of a list. */
    public void clickRow(String idName, int position) {
        android.widget.AbsListView list = (android.widget.AbsListView) reach(idName);
        // Children are counted from the first visible row, so row n must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A long press on row n of a list. */
    public void holdRow(String idName, int position) {
        android.widget.AbsListView list = (android.widget.AbsListView) reach(idName);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The long-click listener is called directly, with no touch events.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** On the Wi-Fi screen, joins the home network from the scanned list, which saves it. */
    public void joinHomeNetwork() {
        click("select_near_wifi_Layout");
        waitFor(1200);
        clickRow("wifi_list1", 1);
        type("password_et", "homepass1");
        click("tv_confirm");
        waitFor(1500);
    }

    public void type(String idName, String text) {
        EditText edit = (EditText) reach(idName);
        edit.requestFocus();
        edit.setText(text);
        settle();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            foreground().onBackPressed();
        }
        settle();
    }

    /** The text of a toast shown since the last call, or null. */
    public CharSequence newToast() {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // The same text twice in a row counts as one toast, and the second call returns null.
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            return toast;
        }
        return null;
    }

    /** What a user sees: the screen, any dialog and toast, and each visible view with an id. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity activity = foreground();
        sb.append("screen: ").append(activity == null ? "(none)" : activity.getClass().getSimpleName()).append('\n');
        CharSequence toast = newToast();
        if (toast != null) {
            sb.append("toast: ").append(toast).append('\n');
        }
        // Each handed-out intent is listed once across calls.
        for (; handedOutShown < handedOut.size(); handedOutShown++) {
            sb.append("to another app: ").append(handedOut.get(handedOutShown)).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("dialog:\n");
            list(dialog.getWindow().getDecorView(), sb, "  ");
        }
        if (activity != null) {
            list(activity.getWindow().getDecorView(), sb, "");
        }
        return sb.toString();
    }

    private void list(View view, StringBuilder sb, String indent) {
        // Views not VISIBLE are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // Only ids with the 0x7f package prefix are named, meaning the app's own. Other views show
        // only their text.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            sb.append(indent).append(app.getResources().getResourceEntryName(view.getId())).append(" (")
                    .append(view.getClass().getSimpleName()).append(view.isEnabled() ? "" : ", disabled").append(')');
            if (text != null && !text.isEmpty()) {
                sb.append(" \"").append(text).append('"');
            }
            if (view instanceof ProgressBar) {
                sb.append(" progress ").append(((ProgressBar) view).getProgress());
            }
            sb.append('\n');
        } else if (text != null && !text.isEmpty()) {
            sb.append(indent).append("\"").append(text).append("\"\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                list(group.getChildAt(i), sb, indent);
            }
        }
    }

    /** Saves the screen, and any dialog over it, as a PNG file. */
    public void screenshot(String file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
