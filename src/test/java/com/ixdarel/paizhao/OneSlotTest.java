/*
 * Drives the photo flow for one slot of a car under Robolectric, checking the server's stored
 * records and each screen's toasts and result intents. The new-car tests follow the app's own
 * path: openNewCar opens the car screen from the list screen, and photographSlot runs the camera
 * screen and follows its intent into the number screen. The edit tests start VechilePhotoActivity
 * straight from intent extras and check what it hands back. The car field is shared state.
 * openNewCar sets it and carPhoto reads it, so carPhoto needs openNewCar first in each test.
 */
package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.VechileCameraActivity;
import com.ixdarel.paizhao.vechile.VechileGrid;
import com.ixdarel.paizhao.vechile.VechileInfoActivity;
import com.ixdarel.paizhao.vechile.VechileNumActivity;
import com.ixdarel.paizhao.vechile.VechilePhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** One slot's photo taken with the system camera or edited, uploaded, and handed back. */
public class OneSlotTest extends AppTestCase {

    /**
     * Null until openNewCar runs; each call replaces it with a fresh car screen.
     */
    private VechileInfoActivity car;

    /**
     * The car screen is built from the intent the next-button tap started, so it gets exactly the
     * extras the list screen supplies for a new car.
     */
    private void openNewCar() {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        index.findViewById(R.id.titlebar_next_button).performClick();
        car = Robolectric.buildActivity(VechileInfoActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the photo path held by the grid item at that position. It is null until a photo has
     * been handed back into the slot, as the second test checks.
     */
    private String carPhoto(int slot) {
        GridView grid = (GridView) car.findViewById(R.id.vechile_info_grid);
        return ((VechileGrid) grid.getAdapter().getItem(slot)).getPhoto();
    }

    /**
     * The slot index travels under the extra "1". The number screen is built from the intent the
     * finished camera screen started, so it sees only what the camera screen passed on.
     */
    private VechileNumActivity photographSlot(int slot) throws Exception {
        Intent intent = new Intent().putExtra("1", slot).putExtra("title", "车牌号");
        VechileCameraActivity camera = Robolectric.buildActivity(VechileCameraActivity.class, intent).setup().get();
        cameraTakes(camera);
        assertTrue(camera.isFinishing());
        return Robolectric.buildActivity(VechileNumActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
    }

    @Test
    public void systemCameraPhotoWithPlateIsUploadedAndReachesCarScreen() throws Exception {
        openNewCar();
        VechileNumActivity slot = photographSlot(0);
        ((EditText) slot.findViewById(R.id.et_voiture_plate_suffix)).setText("12345");
        ((EditText) slot.findViewById(R.id.etcar)).setText("white");
        slot.findViewById(R.id.btnuploadingphoto).performClick();
        // The upload completes asynchronously, so the test waits for the success toast rather than
        // asserting right after the click.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful upload, back closes the screen without the leave question seen in the
        // next test. The slot's path then ends in /files/0.jpg.
        slot.findViewById(R.id.titlebar_back_button).performClick();
        assertTrue(slot.isFinishing());
        assertTrue(carPhoto(0).endsWith("/files/0.jpg"));

        // the plate and notes came along: they are what the car screen stores
        for (int i = 1; i < 12; i++) {
            // Slots 1 to 11 are filled directly so that all twelve hold a photo.
            // VechileInfoActivityTest shows that a car with eleven filled slots is refused.
            slotUploaded(i, "http://127.0.0.1/p" + i + ".jpg");
        }
        car.findViewById(R.id.titlebar_next_button).performClick();
        // On this confirmation, the negative button is the one that stores the record.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.records().size() == 1);
        // Only the suffix 12345 was typed, so the stored 湘A12345 shows that the screen supplies
        // the 湘A prefix.
        assertEquals("湘A12345", server.records().get(0).getString("plate"));
        assertEquals("white", server.records().get(0).getString("comments"));
    }

    @Test
    public void slotZeroNeedsFiveCharacterPlateAndBackAsksBeforeUpload() throws Exception {
        openNewCar();
        VechileNumActivity slot = photographSlot(0);
        ((EditText) slot.findViewById(R.id.et_voiture_plate_suffix)).setText("123");
        slot.findViewById(R.id.titlebar_back_button).performClick();
        // A three-character suffix is refused on back with the format toast, so the length check
        // runs before any leave question.
        assertEquals("请输入正确位数的车牌号码,如(湘A 88888)", ShadowToast.getTextOfLatestToast());

        ((EditText) slot.findViewById(R.id.et_voiture_plate_suffix)).setText("12345");
        slot.findViewById(R.id.titlebar_back_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // With five characters the screen asks whether to leave without uploading, and slot 0 of
        // the car screen is still empty.
        assertEquals("你还未进行上传操作,确定返回吗?", shadowOf(ask).getMessage().toString());
        assertEquals(null, carPhoto(0));
    }

    @Test
    public void editedPhotoOfStoredCarUpdatesRecordAndReturnsToCarScreen() throws Exception {
        // imgUrl is a semicolon-separated list, so index 0 is slot 0's photo.
        JSONObject stored = server.insert("湘A12345", "blue", storedPhotos());
        String oldPhoto = stored.getString("imgUrl").split(";")[0];
        // WEIZHI carries the slot index. LISTID is 1 for a stored record here, and 0 in the test
        // that has no record. CARNUM and MIAOSHU carry the plate and notes to show.
        Intent intent = new Intent().putExtra("photopath", oldPhoto).putExtra("WEIZHI", 0).putExtra("title", "车牌号")
                .putExtra("LISTID", 1).putExtra("CARNUM", "湘A12345").putExtra("MIAOSHU", "blue");
        VechilePhotoActivity edit = Robolectric.buildActivity(VechilePhotoActivity.class, intent).setup().get();
        // The screen splits 湘A off CARNUM into its own text view, and the suffix field takes the
        // rest.
        assertEquals("湘A", ((android.widget.TextView) edit.findViewById(R.id.tv_voiture_plate_prefix1)).getText().toString());

        edit.findViewById(R.id.ivcarnum1).performClick();
        // Chooser item 0 leads to the camera; item 1 leads to the gallery, as in the last test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        cameraTakes(edit);
        ((EditText) edit.findViewById(R.id.et_voiture_plate_suffix1)).setText("54321");
        ((EditText) edit.findViewById(R.id.etcar1)).setText("green");
        edit.findViewById(R.id.titlebar_next_button).performClick();
        waitFor(() -> "更新成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject record = server.records().get(0);
        String newPhoto = record.getString("imgUrl").split(";")[0];
        // The record's slot-0 URL changed, so the new photo was uploaded rather than the old path
        // kept.
        assertNotEquals(oldPhoto, newPhoto);
        assertEquals("湘A54321", record.getString("plate"));
        assertEquals("green", record.getString("comments"));

        edit.findViewById(R.id.titlebar_back_button).performClick();
        // Back returns the uploaded path under photoPath and the slot under photoIndex. The car
        // screen uses these to place the photo.
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(newPhoto, result.getStringExtra("photoPath"));
        assertEquals(0, result.getIntExtra("photoIndex", -1));

        // the car screen that asked for it takes the photo into the slot
        openNewCar();
        // The fresh car screen is given the result with request code 2, and it puts the path into
        // the slot named by photoIndex, which here is 0.
        shadowOf(car).callOnActivityResult(2, shadowOf(edit).getResultCode(), result);
        assertEquals(newPhoto, carPhoto(0));
    }

    /** The photo tapped and 拍照 chosen, the screen recreated while the camera is in front, then the camera's photo. */
    private static <T extends android.app.Activity> T retakeAcrossRecreation(ActivityController<T> screen, int photo)
            throws Exception {
        // Tapping the photo opens the chooser, and item 0 starts the camera. The screen is then
        // recreated before the camera answers.
        screen.get().findViewById(photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Thread.sleep(5); // a path made anew would differ
        // Recreation rebuilds the activity while the camera request is open, so the screen must
        // keep the path it gave the camera. The caller receives the rebuilt instance from
        // screen.get().
        screen.recreate();
        cameraTakes(screen.get());
        return screen.get();
    }

    @Test
    public void cameraPhotoSurvivesTheScreenBeingRecreated() throws Exception {
        ActivityController<VechileCameraActivity> camera = Robolectric.buildActivity(VechileCameraActivity.class,
                new Intent().putExtra("1", 3)).setup();
        // This is the file the camera screen asked the camera to write, read from EXTRA_OUTPUT of
        // the request it started during setup.
        String asked = ((android.net.Uri) shadowOf(camera.get()).peekNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // As in retakeAcrossRecreation, the pause lets a path built again after recreation differ
        // from the one asked for.
        Thread.sleep(5);
        camera.recreate();
        cameraTakes(camera.get());
        Intent numScreen = shadowOf(camera.get()).getNextStartedActivity();
        // The number screen must receive the original path, not a new one.
        assertEquals(asked, numScreen.getStringExtra("recogImagePath"));

        VechileNumActivity slot = retakeAcrossRecreation(
                Robolectric.buildActivity(VechileNumActivity.class, numScreen).setup(), R.id.ivcarnum);
        // The upload button is enabled only if the rebuilt number screen took in the retaken
        // photo.
        assertTrue(slot.findViewById(R.id.btnuploadingphoto).isEnabled());

        server.insert("湘A12345", "blue", storedPhotos());
        // Entry 3 of imgUrl is the 正左照 slot of the stored record.
        Intent intent = new Intent().putExtra("photopath", server.records().get(0).getString("imgUrl").split(";")[3])
                .putExtra("WEIZHI", 3).putExtra("title", "正左照").putExtra("LISTID", 1);
        VechilePhotoActivity edit = retakeAcrossRecreation(
                Robolectric.buildActivity(VechilePhotoActivity.class, intent).setup(), R.id.ivcarnum1);
        String before = server.records().get(0).getString("imgUrl").split(";")[3];
        edit.findViewById(R.id.titlebar_next_button).performClick();
        waitFor(() -> "更新成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The record's slot-3 URL changed, so the photo taken across recreation was the one
        // uploaded.
        assertNotEquals(before, server.records().get(0).getString("imgUrl").split(";")[3]);
    }

    @Test
    public void newPhotoAfterAnUploadIsNotTakenForUploaded() throws Exception {
        openNewCar();
        VechileNumActivity slot = photographSlot(4);
        // Slot 4 is uploaded first; a new photo then replaces it.
        slot.findViewById(R.id.btnuploadingphoto).performClick();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        slot.findViewById(R.id.ivcarnum).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        cameraTakes(slot);
        slot.findViewById(R.id.titlebar_back_button).performClick();
        // A photo taken after an upload counts as not uploaded, so back asks again.
        assertEquals("你还未进行上传操作,确定返回吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The screen stays open while that question is showing.
        assertFalse(slot.isFinishing());
    }

    @Test
    public void discardedChangesHandBackThePlateAndNotesOpenedWith() throws Exception {
        server.insert("湘A12345", "blue", storedPhotos());
        Intent intent = new Intent().putExtra("photopath", server.records().get(0).getString("imgUrl").split(";")[0])
                .putExtra("WEIZHI", 0).putExtra("title", "车牌号").putExtra("LISTID", 1)
                .putExtra("CARNUM", "湘A12345").putExtra("MIAOSHU", "blue");
        VechilePhotoActivity edit = Robolectric.buildActivity(VechilePhotoActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_voiture_plate_suffix1)).setText("54321");
        // Edits exist (suffix 54321), so back asks first; the positive button confirms leaving
        // without saving.
        edit.findViewById(R.id.titlebar_back_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen may finish only after the dialog's work, so the test waits on isFinishing.
        waitFor(edit::isFinishing);
        Intent result = shadowOf(edit).getResultIntent();
        // The result carries the plate and notes the screen opened with, not the edited suffix.
        assertEquals("湘A12345", result.getStringExtra("plate"));
        assertEquals("blue", result.getStringExtra("describe"));
    }

    @Test
    public void plateShortenedAndUploadedWithoutARecordCanStillBeEdited() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "slot0.jpg");
        // The test picture named by the camera.picture property becomes the slot's current photo.
        // LISTID 0 marks it as belonging to no stored record.
        java.nio.file.Files.copy(java.nio.file.Paths.get(System.getProperty("camera.picture")), photo.toPath());
        Intent intent = new Intent().putExtra("photopath", photo.getPath()).putExtra("WEIZHI", 0)
                .putExtra("title", "车牌号").putExtra("LISTID", 0).putExtra("CARNUM", "湘A12345").putExtra("MIAOSHU", "");
        VechilePhotoActivity edit = Robolectric.buildActivity(VechilePhotoActivity.class, intent).setup().get();
        edit.findViewById(R.id.ivcarnum1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        cameraTakes(edit);
        EditText number = (EditText) edit.findViewById(R.id.et_voiture_plate_suffix1);
        // A suffix of three characters does not block the photo upload, which succeeds.
        number.setText("123");
        edit.findViewById(R.id.titlebar_next_button).performClick();
        waitFor(() -> "上传图片成功！".equals(ShadowToast.getTextOfLatestToast()));
        number.setText("1234");
        // After that upload the suffix field still accepts new text.
        assertEquals("1234", number.getText().toString());
    }

    @Test
    public void galleryAnswerWithoutAFileIsToldMissing() throws Exception {
        openNewCar();
        VechileNumActivity slot = photographSlot(4);
        slot.findViewById(R.id.ivcarnum).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(slot).getNextStartedActivityForResult().intent;
        // The provider's path is cleared before it is registered under the media authority, so the
        // gallery answer points at no file.
        OfflineScreensTest.PickedPhotos.path = null;
        Robolectric.setupContentProvider(OfflineScreensTest.PickedPhotos.class, "media");
        shadowOf(slot).receiveResult(request, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        // 文件不存在 is the screen's missing-file toast.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }
}
