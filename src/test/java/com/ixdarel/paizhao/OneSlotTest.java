package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 10: one slot's photo taken with the system camera or edited, uploaded, and handed back. */
public class OneSlotTest extends AppTestCase {

    private VechileInfoActivity car;

    private void openNewCar() {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        index.findViewById(R.id.titlebar_next_button).performClick();
        car = Robolectric.buildActivity(VechileInfoActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
    }

    private String carPhoto(int slot) {
        GridView grid = (GridView) car.findViewById(R.id.vechile_info_grid);
        return ((VechileGrid) grid.getAdapter().getItem(slot)).getPhoto();
    }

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
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        slot.findViewById(R.id.titlebar_back_button).performClick();
        assertTrue(slot.isFinishing());
        assertTrue(carPhoto(0).endsWith("/files/0.jpg"));

        // the plate and notes came along: they are what the car screen stores
        for (int i = 1; i < 12; i++) {
            slotUploaded(i, "http://127.0.0.1/p" + i + ".jpg");
        }
        car.findViewById(R.id.titlebar_next_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.records().size() == 1);
        assertEquals("湘A12345", server.records().get(0).getString("plate"));
        assertEquals("white", server.records().get(0).getString("comments"));
    }

    @Test
    public void slotZeroNeedsFiveCharacterPlateAndBackAsksBeforeUpload() throws Exception {
        openNewCar();
        VechileNumActivity slot = photographSlot(0);
        ((EditText) slot.findViewById(R.id.et_voiture_plate_suffix)).setText("123");
        slot.findViewById(R.id.titlebar_back_button).performClick();
        assertEquals("请输入正确位数的车牌号码,如(湘A 88888)", ShadowToast.getTextOfLatestToast());

        ((EditText) slot.findViewById(R.id.et_voiture_plate_suffix)).setText("12345");
        slot.findViewById(R.id.titlebar_back_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你还未进行上传操作,确定返回吗?", shadowOf(ask).getMessage().toString());
        assertEquals(null, carPhoto(0));
    }

    @Test
    public void editedPhotoOfStoredCarUpdatesRecordAndReturnsToCarScreen() throws Exception {
        JSONObject stored = server.insert("湘A12345", "blue", storedPhotos());
        String oldPhoto = stored.getString("imgUrl").split(";")[0];
        Intent intent = new Intent().putExtra("photopath", oldPhoto).putExtra("WEIZHI", 0).putExtra("title", "车牌号")
                .putExtra("LISTID", 1).putExtra("CARNUM", "湘A12345").putExtra("MIAOSHU", "blue");
        VechilePhotoActivity edit = Robolectric.buildActivity(VechilePhotoActivity.class, intent).setup().get();
        assertEquals("湘A", ((android.widget.TextView) edit.findViewById(R.id.tv_voiture_plate_prefix1)).getText().toString());

        edit.findViewById(R.id.ivcarnum1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        cameraTakes(edit);
        ((EditText) edit.findViewById(R.id.et_voiture_plate_suffix1)).setText("54321");
        ((EditText) edit.findViewById(R.id.etcar1)).setText("green");
        edit.findViewById(R.id.titlebar_next_button).performClick();
        waitFor(() -> "更新成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject record = server.records().get(0);
        String newPhoto = record.getString("imgUrl").split(";")[0];
        assertNotEquals(oldPhoto, newPhoto);
        assertEquals("湘A54321", record.getString("plate"));
        assertEquals("green", record.getString("comments"));

        edit.findViewById(R.id.titlebar_back_button).performClick();
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(newPhoto, result.getStringExtra("photoPath"));
        assertEquals(0, result.getIntExtra("photoIndex", -1));

        // the car screen that asked for it takes the photo into the slot
        openNewCar();
        shadowOf(car).callOnActivityResult(2, shadowOf(edit).getResultCode(), result);
        assertEquals(newPhoto, carPhoto(0));
    }
}
