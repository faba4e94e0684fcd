package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.VechileShowPhotoActivity;
import com.ixdarel.paizhao.vechile.VechileTakePhotoActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Twelve photos taken in the app, each uploaded at once, then the record stored. */
public class VechileTakePhotoActivityTest extends AppTestCase {

    private VechileTakePhotoActivity activity;

    /**
     * Kept so a test can drive the lifecycle further, as the sensor test does with pause, stop and
     * destroy.
     */
    private ActivityController<VechileTakePhotoActivity> controller;

    private void open(String plate) {
        Intent intent = new Intent().putExtra("plateNum", plate);
        // postCreate(null) runs between start and resume, as in an activity's own launch.
        controller = Robolectric.buildActivity(
                VechileTakePhotoActivity.class, intent).create().start().postCreate(null).resume();
        activity = controller.get();
        // the window's first traversal creates the preview surface before the gallery reports its selection
        createSurface((SurfaceView) activity.findViewById(R.id.surfaceView));
        controller.visible();
        waitFor(() -> true);
    }

    /** Shutter, then past the screen's two-second guard against double taps. */
    private void shoot() {
        activity.findViewById(R.id.btn_takephoto).performClick();
        pastGuard();
    }

    private static void pastGuard() {
        // 2100 ms is 100 ms past the two-second guard; unlike a bare Thread.sleep, sleepAndIdle is
        // meant to let queued main-looper work run meanwhile.
        sleepAndIdle(2100);
    }

    private void swipeToNextSlot() {
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery_takephoto);
        // A 300-pixel leftward drag, from x 400 to x 100, advances the gallery by one slot.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        waitFor(() -> true);
    }

    private AlertDialog finishDialog() {
        activity.findViewById(R.id.titlebar_next_button).performClick();
        // Which dialog appears depends on the upload state (pending, incomplete or done), as the
        // tests below check.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void twelvePhotosUploadedEachToItsSlotThenStored() {
        open("湘A55555");
        // Each slot is swiped to before its shot, so slot n is photographed while select_item is
        // n.
        for (int slot = 0; slot < 12; slot++) {
            if (slot > 0) {
                swipeToNextSlot();
            }
            assertEquals(slot, VechileTakePhotoActivity.select_item);
            shoot();
        }
        // Uploads finish in the background, so the test waits until the server has logged twelve
        // of them.
        waitFor(() -> server.requests().stream().filter("upload"::equals).count() == 12);
        assertEquals("第12个位置上传图片成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("完成", ((android.widget.Button) activity.findViewById(R.id.titlebar_next_button)).getText().toString());

        AlertDialog confirm = finishDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("确认完成吗"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("录入成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(IndexActivity.isSucceed);
        JSONObject record = server.records().get(0);
        assertEquals("湘A55555", record.getString("plate"));
        // The server numbers files from 0 in arrival order, so slot n ending in /files/n.jpg shows
        // that the uploads went out in slot order and each landed in its own slot.
        String[] urls = record.getString("imgUrl").split(";");
        assertEquals(12, urls.length);
        for (int slot = 0; slot < 12; slot++) {
            assertTrue(urls[slot], urls[slot].endsWith("/files/" + slot + ".jpg"));
        }
    }

    @Test
    public void finishWarnsOfPendingThenIncompleteUploadsAndReportsStoredPlate() {
        // A record with this plate already exists, so the final insert is refused by the server
        // with error 2005.
        server.insert("湘A55555", "", urls("old"));
        open("湘A55555");
        // Clicked without pastGuard and followed by a bare sleep: the guard runs out, but the
        // upload's reply stays queued, so the first finish dialog sees a pending upload.
        activity.findViewById(R.id.btn_takephoto).performClick();
        try {
            Thread.sleep(2100); // the upload's reply waits on the main looper meanwhile
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        AlertDialog pending = finishDialog();
        assertTrue(shadowOf(pending).getMessage().toString().contains("还有未完成上传的"));
        // Cancelling keeps the screen open; the queued reply is then let through, and its success
        // toast for slot 1 is awaited.
        pending.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        waitFor(() -> "第1个位置上传图片成功！".equals(ShadowToast.getTextOfLatestToast()));
        pastGuard();
        AlertDialog incomplete = finishDialog();
        assertTrue(shadowOf(incomplete).getMessage().toString().contains("照片录入未全部完成"));
        // With one of twelve photos taken, confirming still sends the record; the plate clash
        // makes the app show its toast and stay open, and no second record is stored.
        incomplete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "信息已存在,请重新录入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(1, server.records().size());
    }

    @Test
    public void reviewModeAndFullPhotoShowTheSlotsPhoto() {
        open("湘A55555");
        shoot();
        // Review mode hides the live preview, shows the photo just taken and disables the shutter.
        activity.findViewById(R.id.iv_check).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceView_img).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_takephoto).isEnabled());

        activity.findViewById(R.id.iv_show_photo).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        VechileShowPhotoActivity photo = Robolectric.buildActivity(VechileShowPhotoActivity.class, full).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_show_photo)).getDrawable();
        assertNotNull(shown);
        // 720 is the width of the upright image, as in the retake test.
        assertEquals(720, shown.getBitmap().getWidth());
    }

    @Test
    public void fullPhotoTitleBarBackLeaves() {
        open("湘A55555");
        // No photo is taken first, so the full-photo screen opens for an empty slot and must still
        // close on back.
        activity.findViewById(R.id.iv_show_photo).performClick();
        VechileShowPhotoActivity photo = Robolectric.buildActivity(VechileShowPhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        photo.findViewById(R.id.titlebar_back_button).performClick();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void leavingAsksFirst() {
        open("湘A55555");
        activity.findViewById(R.id.titlebar_back_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("您确定要退出吗"));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(activity.isFinishing());

        // The second back tap comes after the guard that the first tap started, so it is not
        // ignored.
        pastGuard();
        activity.findViewById(R.id.titlebar_back_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void backKeyAsksFirstAndLeavesOnlyOnConfirm() {
        open("湘A55555");
        // Both the key-down and key-up events are sent; the dialog must appear before anything
        // finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("您确定要退出吗"));
        assertFalse(activity.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void failedUploadIsTriedThreeTimesAtMost() {
        server.setFailing(true);
        open("湘A55555");
        shoot();
        sleepAndIdle(3000);
        assertEquals("第1个位置上传图片失败！", ShadowToast.getTextOfLatestToast());
        // the third failure was the last try: the server that answers again gets no more
        server.setFailing(false);
        sleepAndIdle(1500);
        // A count of zero after the server recovers means no further try reached it in those 1500
        // ms.
        assertEquals(0, server.requests().stream().filter("upload"::equals).count());
    }

    @Test
    public void galleryStillSwipesAfterAFailedSave() throws Exception {
        // a file where the photo folder goes, so the picture cannot be written
        new File(Environment.getExternalStorageDirectory(), "ixdarel").createNewFile();
        open("湘A55555");
        shoot();
        swipeToNextSlot();
        // The failed write must not leave the gallery stuck: one swipe still reaches slot 1.
        assertEquals(1, VechileTakePhotoActivity.select_item);
    }

    @Test
    public void orientationListenerStopsWithTheScreen() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the screen has a sensor to register its listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open("湘A55555");
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Taking the screen through pause, stop and destroy must unregister every listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void previewSizeWithoutAWide16To9OneIsTheWidest() {
        open("湘A55555");
        // Camera.open() supplies the Camera instance that the inner Size constructor needs; it is
        // released at the end.
        Camera camera = Camera.open();
        List<Camera.Size> sizes = new ArrayList<>(Arrays.asList(camera.new Size(800, 600), camera.new Size(640, 480)));
        // Both sizes are 4:3, so neither is 16:9; with the argument 1200, the wider one, 800x600,
        // is chosen.
        assertEquals(800, activity.getPreviewSize(sizes, 1200).width);
        camera.release();
    }
}
