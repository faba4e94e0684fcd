/*
 * Drives the photo browser of a stored car through the app's own screens against the in-memory
 * backend. browse() inserts one record, opens the list, taps the car's row and then a grid slot,
 * and keeps the info and browser activities in fields for the tests. Each launch takes the intent
 * the previous activity started, so these steps must run in that order. The retake tests open the
 * retake screen with its preview surface created before it becomes visible. They then check the
 * stored file, the record's URL list, and what the browser and the car screen show afterwards.
 */
package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.VechileGrid;
import com.ixdarel.paizhao.vechile.VechileInfoActivity;
import com.ixdarel.paizhao.vechile.VechileRephotographActivity;
import com.ixdarel.paizhao.vechile.VechileSelectPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A stored car's photos browsed, and one retaken. */
public class VechileSelectPhotoActivityTest extends AppTestCase {

    /**
     * Set by browse(); carPhoto() reads its grid, so it holds only after browse() has run.
     */
    private VechileInfoActivity car;
    /**
     * Set by browse() or built straight from an intent; the tests read its gallery and title-bar
     * buttons.
     */
    private VechileSelectPhotoActivity browser;

    /** List screen, the car's row, then its photo in the given slot. */
    private void browse(int slot) throws Exception {
        // The record is inserted before the list screen is built, so the first load already
        // contains it; being the first record on the server, it gets id 1.
        server.insert("湘A12345", "blue", storedPhotos());
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        ListView list = ((PullToRefreshListView) index.findViewById(R.id.index_vechile_list)).getRefreshableView();
        // Child 1, not child 0, is clicked below, so the wait is for at least two children.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        car = Robolectric.buildActivity(VechileInfoActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) car.findViewById(R.id.vechile_info_grid);
        // getView builds a fresh view for the slot, and its add button is clicked; the info
        // screen's started intent is then used to build the browser.
        grid.getAdapter().getView(slot, null, grid).findViewById(R.id.vechile_grid_add).performClick();
        browser = Robolectric.buildActivity(VechileSelectPhotoActivity.class, shadowOf(car).getNextStartedActivity())
                .setup().get();
    }

    /** The retake screen with its preview surface there, as the host creates it. */
    private static VechileRephotographActivity openRetake(Intent intent) {
        // The lifecycle is taken only to resume, leaving visible() until after the surface exists.
        ActivityController<VechileRephotographActivity> controller = Robolectric.buildActivity(
                VechileRephotographActivity.class, intent).create().start().resume();
        createSurface((SurfaceView) controller.get().findViewById(R.id.surfaceView));
        controller.visible();
        return controller.get();
    }

    private String carPhoto(int slot) {
        GridView grid = (GridView) car.findViewById(R.id.vechile_info_grid);
        // Reads the slot's photo URL from the info screen's grid adapter, so it reflects whatever
        // that screen holds after the browser returns.
        return ((VechileGrid) grid.getAdapter().getItem(slot)).getPhoto();
    }

    @Test
    public void browserShowsTwelvePhotosLargeAndSwipes() throws Exception {
        // Slot 2 is chosen so the browser must open on the third photo rather than the first.
        browse(2);
        Gallery gallery = (Gallery) browser.findViewById(R.id.gallery);
        assertEquals(12, gallery.getAdapter().getCount());
        waitFor(() -> gallery.getSelectedItemPosition() == 2);
        ImageSwitcher large = (ImageSwitcher) browser.findViewById(R.id.switcher);
        // The large view is swiped only once its image has loaded.
        waitFor(() -> ((ImageView) large.getCurrentView()).getDrawable() != null);

        // A drag from x 400 to x 100 is 300 pixels leftward, which moves the selection from 2 to
        // 3.
        large.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        large.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        waitFor(() -> gallery.getSelectedItemPosition() == 3);

        browser.findViewById(R.id.titlebar_next_button).performClick();
        // The next button retakes the photo now selected, so the intent carries slot 3, that
        // slot's part name, and record id 1.
        Intent retake = shadowOf(browser).getNextStartedActivity();
        assertEquals(VechileRephotographActivity.class.getName(), retake.getComponent().getClassName());
        assertEquals(3, retake.getIntExtra("position", -1));
        assertEquals("正左照", retake.getStringExtra("showCarPart"));
        assertEquals(1, retake.getIntExtra("id", -1));
    }

    @Test
    public void retakenPhotoIsTurnedUprightAndWatermarkedAsTheCaptureScreenMakesThem() throws Exception {
        // Here the retake screen is opened straight from an intent, skipping the list and the
        // browser.
        server.insert("湘A12345", "blue", storedPhotos());
        Intent intent = new Intent().putExtra("showCarPart", "正后照").putExtra("position", 5).putExtra("id", 1);
        VechileRephotographActivity retake = openRetake(intent);
        retake.findViewById(R.id.btn_takephoto).performClick();
        retake.findViewById(R.id.save).performClick();
        waitFor(retake::isFinishing);

        // Index 12 is the file after the record's twelve stored photos, that is, the upload made
        // by save.
        Bitmap stored = BitmapFactory.decodeByteArray(server.file(12), 0, server.file(12).length);
        // A width of 720 and a height of 1280 make a portrait image, so the capture was turned
        // upright before upload.
        assertEquals(720, stored.getWidth());
        assertEquals(1280, stored.getHeight());
        boolean watermark = false; // red text with its baseline at (50, 50)
        // Scans x 50 to 149 and y 30 to 49, the band just above the baseline, and stops at the
        // first strongly red pixel (red above 200, green and blue below 80).
        for (int x = 50; x < 150 && !watermark; x++) {
            for (int y = 30; y < 50 && !watermark; y++) {
                int pixel = stored.getPixel(x, y);
                watermark = Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
            }
        }
        assertTrue(watermark);
    }

    @Test
    public void retakenPhotoIsStoredAndReachesBrowserAndCarScreen() throws Exception {
        browse(5);
        waitFor(() -> ((Gallery) browser.findViewById(R.id.gallery)).getSelectedItemPosition() == 5);
        // Entry 5 of the semicolon-separated list is slot 5's URL, kept to compare after the
        // retake.
        String before = server.records().get(0).getString("imgUrl").split(";")[5];
        browser.findViewById(R.id.titlebar_next_button).performClick();
        VechileRephotographActivity retake = openRetake(shadowOf(browser).getNextStartedActivity());

        // The first shot is thrown away with cancel, which must bring back the live preview and
        // the shutter; only the second shot is saved.
        retake.findViewById(R.id.btn_takephoto).performClick();
        assertEquals(View.VISIBLE, retake.findViewById(R.id.surfaceView_img).getVisibility());
        retake.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, retake.findViewById(R.id.surfaceView).getVisibility());
        assertEquals(View.VISIBLE, retake.findViewById(R.id.btn_takephoto).getVisibility());
        retake.findViewById(R.id.btn_takephoto).performClick();
        retake.findViewById(R.id.save).performClick();
        waitFor(retake::isFinishing);

        String after = server.records().get(0).getString("imgUrl").split(";")[5];
        // The slot gets a new URL while the list keeps twelve entries, so only slot 5 was
        // replaced.
        assertNotEquals(before, after);
        assertEquals(12, server.records().get(0).getString("imgUrl").split(";").length);
        VechileSelectPhotoActivity.ImageAdapter photos =
                (VechileSelectPhotoActivity.ImageAdapter) ((Gallery) browser.findViewById(R.id.gallery)).getAdapter();
        // The browser is not relaunched, so its adapter must have taken the new URL and loaded its
        // bitmap when the retake screen closed.
        assertEquals(after, photos.getItem(5));
        assertNotNull(photos.getItemBitmap(5));

        // After back, the info screen's slot 5 shows the new URL, while slot 0 keeps the first
        // stored file.
        browser.findViewById(R.id.titlebar_back_button).performClick();
        assertEquals(after, carPhoto(5));
        assertTrue(carPhoto(0).endsWith("/files/0.jpg"));
    }

    @Test
    public void swipeGoesOnFromTheThumbnailChosenAndOnlyBackLeaves() throws Exception {
        browse(2);
        Gallery gallery = (Gallery) browser.findViewById(R.id.gallery);
        waitFor(() -> gallery.getSelectedItemPosition() == 2);
        // Thumbnail 7 is picked directly; the swipe that follows must go on from 7 to 8, not from
        // the slot the browser opened on.
        gallery.setSelection(7);
        waitFor(() -> gallery.getSelectedItemPosition() == 7);
        ImageSwitcher large = (ImageSwitcher) browser.findViewById(R.id.switcher);
        large.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        large.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        waitFor(() -> gallery.getSelectedItemPosition() == 8);

        // A key other than back, here volume up, must leave the browser open.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(!browser.isFinishing());
    }

    @Test
    public void browserOfFewerThanTwelvePhotosLoadsThem() throws Exception {
        byte[] picture = Files.readAllBytes(Paths.get(System.getProperty("camera.picture")));
        String[] urls = { server.store(picture), server.store(picture), server.store(picture) };
        // Built straight from an intent with three URLs instead of twelve, with WEIZHI set to 0.
        browser = Robolectric.buildActivity(VechileSelectPhotoActivity.class,
                new Intent().putExtra("imgurl", urls).putExtra("WEIZHI", 0)).setup().get();
        VechileSelectPhotoActivity.ImageAdapter photos =
                (VechileSelectPhotoActivity.ImageAdapter) ((Gallery) browser.findViewById(R.id.gallery)).getAdapter();
        // Both the first and the last of the three must load, so every entry of a short list is
        // loaded, up to its last one.
        waitFor(() -> photos.getItemBitmap(0) != null && photos.getItemBitmap(2) != null);
    }
}
