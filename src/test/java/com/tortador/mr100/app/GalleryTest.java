package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import driver.Phone;
import drone.DroneStandIn;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GalleryTest {

    private DroneStandIn drone;
    private Phone phone;
    /**
     * The two media files the tests open and later check for deletion.
     */
    private File photo;
    private File video;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone();
        File folder = phone.mediaFolder();
        photo = phone.putPicture("20261213_101500.jpg");
        video = new File(folder, "20261213_101600.mp4");
        // The video is a copy of a bundled raw resource read by a relative path, so the test must
        // run with the module root as its working directory.
        Files.copy(Paths.get("src/main/res/raw/guide1.mp4"), video.toPath());
        phone.launch(StartUpActivity.class);
        // Fixed waits let the launch, and then the gallery opening, settle before the next step
        // acts on the screen.
        phone.waitFor(1500);
        phone.click("gallery_layout");
        phone.waitFor(500);
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    /**
     * Looks only at item 0: if its path ends with the extension the answer is row 0, otherwise row
     * 1. That holds only while the grid lists exactly two items, one of each kind. Example: if
     * item 0 is the .mp4, rowOf(".jpg") returns 1.
     */
    private int rowOf(String extension) {
        GridView grid = (GridView) phone.find("gridview");
        return ((com.tortador.mr100.model.Photo) grid.getAdapter().getItem(0)).getPath().endsWith(extension) ? 0 : 1;
    }

    /**
     * The item count the grid's adapter reports, used as the number of files the gallery shows.
     */
    private int rows() {
        return ((GridView) phone.find("gridview")).getAdapter().getCount();
    }

    @Test
    public void thePhotoOpensInThePagerAndATapClosesIt() {
        // Precondition: the gallery lists both the picture and the video.
        assertEquals(2, rows());
        int row = rowOf(".jpg");
        phone.clickRow("gridview", row);
        assertTrue(phone.foreground() instanceof ImagePagerActivity);
        // The screen description must contain the quoted text 1/1, so the pager counts only the
        // single picture.
        assertTrue(phone.describe().contains("\"1/1\""));
        // A tap on the shown picture closes the pager and returns to the gallery.
        phone.click("title_img");
        phone.waitFor(500);
        assertTrue(phone.foreground() instanceof GalleryActivity);
    }

    @Test
    public void thePagerSwipesToTheNextPhotoAndADoubleTapZooms() throws Exception {
        // A second picture is added while the gallery is open. Leaving and reopening the gallery
        // is needed so that the pager then opens with two pages.
        File second = new File(phone.mediaFolder(), "20261213_101700.jpg");
        Files.copy(photo.toPath(), second.toPath());
        phone.back();
        phone.click("gallery_layout");
        phone.waitFor(500);
        phone.clickRow("gridview", rowOf(".jpg"));
        String first = ((android.widget.TextView) phone.find("indicator")).getText().toString();
        // The second argument is true unless the pager opened on page 2, so the swipe direction is
        // chosen from where the pager starts.
        phone.swipe("hacky_view_pager", !first.startsWith("2"));
        String now = ((android.widget.TextView) phone.find("indicator")).getText().toString();
        // The failure message shows both indicator texts. The test passes only if the indicator
        // changed and still counts two pages.
        assertTrue(first + " -> " + now, !first.equals(now) && now.endsWith("/2"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) phone.find("hacky_view_pager");
        // The pager keeps neighbouring pages as children, so the visible page is the child whose
        // left edge is closest to the pager's scroll offset. Example: with scrollX 800 and
        // children at left 0 and 800, the child at 800 is chosen.
        View shown = pager.getChildAt(0);
        for (int i = 1; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (Math.abs(page.getLeft() - pager.getScrollX()) < Math.abs(shown.getLeft() - pager.getScrollX())) {
                shown = page;
            }
        }
        android.widget.ImageView image = (android.widget.ImageView) shown.findViewById(com.ralretia.gd145.R.id.title_img);
        // Two taps at the image centre, each held 60 ms and starting 160 ms apart, form a double
        // tap. All four events share the base time t, so the gaps are exact.
        long t = android.os.SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 160, t + 160, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 160, t + 220, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The wait gives the zoom time to settle before its scale is read.
        phone.waitFor(400);
        // the adapter keeps the attacher of the newest page, the last one here
        com.tortador.mr100.view.ImageZoomAttacher zoom =
                org.robolectric.util.ReflectionHelpers.getField(pager.getAdapter(), "imageAttacher");
        // The attacher read by reflection must belong to the tapped image, and its scale must be
        // 1.75 within 0.01.
        assertEquals(image, zoom.getImageView());
        assertEquals(1.75f, zoom.getScale(), 0.01f);
        assertTrue(phone.foreground() instanceof ImagePagerActivity);
    }

    @Test
    public void filesRemovedWhileTheGalleryIsAwayLeaveItsGrid() {
        // Opening the picture sends the gallery to the background. Both files are deleted
        // meanwhile, so on return the grid must be empty and the nothing_tv notice shown.
        phone.clickRow("gridview", rowOf(".jpg"));
        assertTrue(photo.delete() && video.delete());
        phone.back();
        phone.waitFor(500);
        assertEquals(0, rows());
        assertTrue(phone.find("nothing_tv").isShown());
    }

    @Test
    public void aSelectedItemIsExportedThroughTheShareChooser() {
        // A long press followed by a click on row 0 selects that item before the export button is
        // used.
        phone.holdRow("gridview", 0);
        phone.clickRow("gridview", 0);
        phone.click("export_layout");
        // handedOut records the intents the app sent. The last one must be a chooser wrapping an
        // ACTION_SEND whose stream contains the name prefix both test files share, since row 0 may
        // be either file.
        android.content.Intent chooser = phone.handedOut.get(phone.handedOut.size() - 1);
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(android.content.Intent.EXTRA_STREAM)).contains("20261213_10"));
    }

    @Test
    public void aSelectedItemIsDeleted() {
        phone.holdRow("gridview", 0);
        phone.clickRow("gridview", 0);
        phone.click("trash_layout");
        phone.waitFor(300);
        // One item remains. The assertFalse passes once either file is gone, because row 0 may
        // have been the picture or the video.
        assertEquals(1, rows());
        assertFalse(photo.exists() && video.exists());
    }

    @Test
    public void theVideoOpensInThePlayerWhichPausesAndDeletesIt() {
        // The player shows the file name without its extension, and its seek bar has a maximum of
        // 2000.
        int row = rowOf(".mp4");
        phone.clickRow("gridview", row);
        assertTrue(phone.foreground() instanceof PlayMp4Activity);
        assertEquals("20261213_101600", ((android.widget.TextView) phone.find("video_mp4name")).getText().toString());
        assertEquals(2000, ((android.widget.SeekBar) phone.find("video_seekbar")).getMax());
        // Fast forward must move the position past zero, and rewind must bring it back below that
        // point.
        phone.click("video_all_layout");
        android.widget.VideoView player = (android.widget.VideoView) phone.find("vv_mp4");
        phone.click("video_fast_layout");
        int ahead = player.getCurrentPosition();
        assertTrue(ahead > 0);
        phone.click("video_reterat_layout");
        assertTrue(player.getCurrentPosition() < ahead);
        // Pausing shows the start icon. The trash button must then delete the video and return to
        // the gallery.
        phone.click("video_suspend_iv");
        assertEquals(View.VISIBLE, phone.find("video_start_iv").getVisibility());
        phone.click("video_all_layout");
        phone.click("video_trash_layout");
        assertTrue(!video.exists());
        assertTrue(phone.foreground() instanceof GalleryActivity);
    }
}
