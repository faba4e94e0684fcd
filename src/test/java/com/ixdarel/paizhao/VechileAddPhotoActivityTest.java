/*
 * Exercises the in-app camera screen through its views. A photo in slot 0 first needs the plate
 * dialog; the plate is checked against the server, and then each slot's photo is uploaded before
 * the record is stored. open builds the activity step by step and the shared activity field is set
 * there, so every test calls it first. plateDialog fills and submits whichever dialog is showing,
 * resetting toasts so each submit's toast can be told apart.
 */
package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.DialogActivity;
import com.ixdarel.paizhao.vechile.VechileAddPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The in-app camera entry, slot 0 with the plate dialog, each photo uploaded, then the record stored. */
public class VechileAddPhotoActivityTest extends AppTestCase {

    private VechileAddPhotoActivity activity;

    private void open() {
        // Lifecycle steps are run one at a time instead of setup() so that the preview surface is
        // created after resume and before the window becomes visible.
        ActivityController<VechileAddPhotoActivity> controller =
                Robolectric.buildActivity(VechileAddPhotoActivity.class).create().start().postCreate(null).resume();
        activity = controller.get();
        createSurface((SurfaceView) activity.findViewById(R.id.surfaceView));
        controller.visible();
        waitFor(() -> true);
    }

    private Dialog plateDialog(String suffix, String notes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_voiture_plate_suffix1)).setText(suffix);
        ((EditText) dialog.findViewById(R.id.etcar1)).setText(notes);
        // Clears earlier toasts so that a later wait for any toast sees only this submit's answer.
        ShadowToast.reset();
        dialog.findViewById(R.id.positiveButton).performClick();
        return dialog;
    }

    @Test
    public void plateCheckedOnServerThenPhotosUploadedAndRecordStored() {
        // 湘A11111 already exists, so the suffix 11111 typed below must be refused.
        server.insert("湘A11111", "", urls("x"));
        open();
        activity.findViewById(R.id.takePhoto).performClick();
        Dialog dialog = plateDialog("11111", "grey");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您输入的车辆信息已存在,请重新输入", ShadowToast.getTextOfLatestToast());
        // On refusal the dialog stays open for another plate.
        assertTrue(dialog.isShowing());

        plateDialog("22222", "grey");
        waitFor(() -> "上传图片成功！".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted plate uploads slot 0 and closes the dialog.
        assertTrue(!dialog.isShowing());

        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        // Selecting gallery position 1 makes the next shot go to slot 1. The sleep lets more than
        // two seconds of scheduled work run first.
        gallery.setSelection(1);
        waitFor(() -> true);
        sleepAndIdle(2100);
        ShadowToast.reset();
        activity.findViewById(R.id.takePhoto).performClick();
        // takePhoto followed by save uploads the slot-1 photo.
        activity.findViewById(R.id.save).performClick();
        waitFor(() -> "上传图片成功！".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.titlebar_next_button).performClick();
        AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(finish).getMessage().toString().contains("照片录入未全部完成"));
        // With slots missing, the screen asks first; the positive button stores the record anyway.
        finish.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.records().size() == 2);
        JSONObject record = server.records().get(1);
        assertEquals("湘A22222", record.getString("plate"));
        assertEquals("grey", record.getString("comments"));
        String[] urls = record.getString("imgUrl").split(";");
        assertTrue(urls[0].endsWith("/files/0.jpg"));
        assertTrue(urls[1].endsWith("/files/1.jpg"));
        // Slots never filled are stored as the text "null" in imgUrl, here at index 2.
        assertEquals("null", urls[2]);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Storing the record ends on the list screen.
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPhotoOfASlotCanBeRetriedAfterAFailedUploadAndShowsWhenUploaded() throws Exception {
        open();
        Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
        gallery.setSelection(1);
        waitFor(() -> true);
        sleepAndIdle(2100);
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        Files.copy(Paths.get(System.getProperty("camera.picture")), picked.toPath());
        // The failing server makes the gallery photo's upload fail.
        server.setFailing(true);
        // Request code 1 delivers the gallery pick, and it goes to the selected slot 1.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        View retry = activity.findViewById(R.id.retry_upload);
        // A failed upload shows the retry button labelled 重新上传.
        waitFor(() -> "重新上传".equals(((Button) retry).getText().toString()));
        assertEquals(View.VISIBLE, retry.getVisibility());

        server.setFailing(false);
        ShadowToast.reset();
        assertTrue(retry.performClick());
        waitFor(() -> "上传图片成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After the retried upload, gallery item 1 holds a bitmap 600 pixels wide.
        assertEquals(600, ((VechileAddPhotoActivity.ImageAdapter) gallery.getAdapter()).getItem(1).getWidth());
    }

    @Test
    public void plateDialogKeepsValuesSetBeforeItFirstShows() {
        // The dialog is built on MainActivity and filled before its first show, so the values must
        // survive the view setup done by show().
        DialogActivity dialog = new DialogActivity(Robolectric.setupActivity(MainActivity.class));
        dialog.setCarNum("12345");
        dialog.setMessage("grey");
        dialog.show();
        assertEquals("12345", dialog.getCarNum());
        assertEquals("grey", dialog.getMessage());
    }
}
