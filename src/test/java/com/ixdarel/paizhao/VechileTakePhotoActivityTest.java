package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: twelve photos taken in the app, each uploaded at once, then the record stored. */
public class VechileTakePhotoActivityTest extends AppTestCase {

    private VechileTakePhotoActivity activity;

    private void open(String plate) {
        Intent intent = new Intent().putExtra("plateNum", plate);
        ActivityController<VechileTakePhotoActivity> controller = Robolectric.buildActivity(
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
        sleepAndIdle(2100);
    }

    private void swipeToNextSlot() {
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery_takephoto);
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        waitFor(() -> true);
    }

    private AlertDialog finishDialog() {
        activity.findViewById(R.id.titlebar_next_button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void twelvePhotosUploadedEachToItsSlotThenStored() {
        open("湘A55555");
        for (int slot = 0; slot < 12; slot++) {
            if (slot > 0) {
                swipeToNextSlot();
            }
            assertEquals(slot, VechileTakePhotoActivity.select_item);
            shoot();
        }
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
        String[] urls = record.getString("imgUrl").split(";");
        assertEquals(12, urls.length);
        for (int slot = 0; slot < 12; slot++) {
            assertTrue(urls[slot], urls[slot].endsWith("/files/" + slot + ".jpg"));
        }
    }

    @Test
    public void finishWarnsOfPendingThenIncompleteUploadsAndReportsStoredPlate() {
        server.insert("湘A55555", "", urls("old"));
        open("湘A55555");
        activity.findViewById(R.id.btn_takephoto).performClick();
        try {
            Thread.sleep(2100); // the upload's reply waits on the main looper meanwhile
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        AlertDialog pending = finishDialog();
        assertTrue(shadowOf(pending).getMessage().toString().contains("还有未完成上传的"));
        pending.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        waitFor(() -> "第1个位置上传图片成功！".equals(ShadowToast.getTextOfLatestToast()));
        pastGuard();
        AlertDialog incomplete = finishDialog();
        assertTrue(shadowOf(incomplete).getMessage().toString().contains("照片录入未全部完成"));
        incomplete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "信息已存在,请重新录入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(1, server.records().size());
    }

    @Test
    public void reviewModeAndFullPhotoShowTheSlotsPhoto() {
        open("湘A55555");
        shoot();
        activity.findViewById(R.id.iv_check).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.surfaceView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.surfaceView_img).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_takephoto).isEnabled());

        activity.findViewById(R.id.iv_show_photo).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        VechileShowPhotoActivity photo = Robolectric.buildActivity(VechileShowPhotoActivity.class, full).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_show_photo)).getDrawable();
        assertNotNull(shown);
        assertEquals(720, shown.getBitmap().getWidth());
    }

    @Test
    public void fullPhotoTitleBarBackLeaves() {
        open("湘A55555");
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

        pastGuard();
        activity.findViewById(R.id.titlebar_back_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
    }
}
