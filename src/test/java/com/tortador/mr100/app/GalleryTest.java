package com.tortador.mr100.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.GridView;

import driver.Phone;
import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GalleryTest {

    private DroneStandIn drone;
    private Phone phone;
    private File photo;
    private File video;

    @Before
    public void setUp() throws Exception {
        drone = DroneStandIn.start();
        phone = new Phone();
        File folder = phone.mediaFolder();
        photo = new File(folder, "20261213_101500.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        video = new File(folder, "20261213_101600.mp4");
        Files.copy(Paths.get("src/main/res/raw/guide1.mp4"), video.toPath());
        phone.knowVideo(video, 2000);
        phone.launch(StartUpActivity.class);
        phone.waitFor(1500);
        phone.click("gallery_layout");
        phone.waitFor(500);
    }

    @After
    public void tearDown() {
        drone.stop();
        phone.close();
    }

    private int rowOf(String extension) {
        GridView grid = (GridView) phone.find("gridview");
        return ((com.tortador.mr100.model.Photo) grid.getAdapter().getItem(0)).getPath().endsWith(extension) ? 0 : 1;
    }

    private int rows() {
        return ((GridView) phone.find("gridview")).getAdapter().getCount();
    }

    @Test
    public void thePhotoOpensInThePagerAndATapClosesIt() {
        assertEquals(2, rows());
        int row = rowOf(".jpg");
        phone.clickRow("gridview", row);
        assertTrue(phone.foreground() instanceof ImagePagerActivity);
        assertTrue(phone.describe().contains("\"1/1\""));
        phone.click("title_img");
        phone.waitFor(500);
        assertTrue(phone.foreground() instanceof GalleryActivity);
    }

    @Test
    public void aSelectedItemIsExportedThroughTheShareChooser() {
        phone.holdRow("gridview", 0);
        phone.clickRow("gridview", 0);
        phone.click("export_layout");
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
        assertEquals(1, rows());
        assertFalse(photo.exists() && video.exists());
    }

    @Test
    public void theVideoPlaysInThePlayer() {
        int row = rowOf(".mp4");
        phone.clickRow("gridview", row);
        assertTrue(phone.foreground() instanceof PlayMp4Activity);
        assertEquals("20261213_101600", ((android.widget.TextView) phone.find("video_mp4name")).getText().toString());
        assertEquals(2000, ((android.widget.SeekBar) phone.find("video_seekbar")).getMax());
    }
}
