/*
 * Covers the car screen opened from the list screen. For a stored car it checks the read-only
 * plate and the twelve photo slots. For a new car it checks the plate rules and the storing of the
 * record. startList must run before openNewCar, because openNewCar follows the intent started by
 * the index field. The activity field is replaced by each opening. newCarWithSlots chains both and
 * fills the leading slots, returning all twelve URLs for comparison.
 */
package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.VechileInfoActivity;
import com.ixdarel.paizhao.vechile.VechileSelectPhotoActivity;
import com.ixdarel.paizhao.vechile.VechileTakePhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A stored car shown, and a new car's plate checks and record. */
public class VechileInfoActivityTest extends AppTestCase {

    private IndexActivity index;
    private VechileInfoActivity activity;

    /** The list screen, from which the car screen is opened. */
    private void startList() {
        index = Robolectric.setupActivity(IndexActivity.class);
        // Waiting for the list's selectforPage request keeps the list load from overlapping the
        // server calls made later.
        waitFor(() -> server.requests().contains("selectforPage"));
    }

    private void openNewCar() {
        index.findViewById(R.id.titlebar_next_button).performClick();
        activity = Robolectric.buildActivity(VechileInfoActivity.class, shadowOf(index).getNextStartedActivity())
                .setup().get();
    }

    private void enterPlate(String plate) {
        // Reset so the assertion reads this entry's toast, not an earlier one.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_input_plate)).setText(plate);
        activity.findViewById(R.id.bt_next).performClick();
    }

    @Test
    public void storedCarShowsPlateReadOnlyAndTwelvePhotos() {
        server.insert("湘A12345", "blue", urls("a"));
        startList();
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                index.findViewById(R.id.index_vechile_list)).getRefreshableView();
        // Child 0 is not a car row, so child 1 is the first car.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        activity = Robolectric.buildActivity(VechileInfoActivity.class, shadowOf(index).getNextStartedActivity())
                .setup().get();

        EditText plate = (EditText) activity.findViewById(R.id.et_input_plate);
        assertEquals("湘A12345", plate.getText().toString());
        assertFalse(plate.isEnabled());
        GridView grid = (GridView) activity.findViewById(R.id.vechile_info_grid);
        // Every car has twelve slots; the cell at position 3 is titled 正左照.
        assertEquals(12, grid.getAdapter().getCount());
        android.view.View cell = grid.getAdapter().getView(3, null, grid);
        assertEquals("正左照", ((TextView) cell.findViewById(R.id.vechile_grid_title)).getText().toString());

        // The add button of a stored car's cell opens the photo browser. It gets the slot index,
        // all of the record's URLs, and LISTID 1.
        cell.findViewById(R.id.vechile_grid_add).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(VechileSelectPhotoActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(3, browser.getIntExtra("WEIZHI", -1));
        assertEquals(urls("a").split(";")[3], browser.getStringArrayExtra("imgurl")[3]);
        assertEquals(1, browser.getIntExtra("LISTID", -1));
    }

    @Test
    public void plateIsCheckedForEmptyLengthAndFormat() {
        startList();
        openNewCar();
        // The checks run in order: empty, then length (湘A123 has five characters, not seven), then
        // format (# is refused in a seven-character plate).
        enterPlate("");
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        enterPlate("湘A123");
        assertEquals("请输入7位车牌号码", ShadowToast.getTextOfLatestToast());
        enterPlate("湘A12#45");
        assertEquals("您输入的车牌号格式不正确！", ShadowToast.getTextOfLatestToast());
        // A badly formatted plate also empties the field.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_input_plate)).getText().toString());
        // No selectDevice request was made, so all three checks run before the server is asked.
        assertFalse(server.requests().contains("selectDevice"));
    }

    @Test
    public void storedPlateIsRefusedAndNewPlateOpensCamera() {
        server.insert("湘A12345", "blue", urls("a"));
        startList();
        openNewCar();
        enterPlate("湘A12345");
        // The existence check answers asynchronously, so the test waits for the toast; a stored
        // plate starts no screen.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您输入的车辆信息已存在,请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        openNewCar();
        // The lowercase b is upper-cased before the camera screen receives the plate under
        // plateNum.
        enterPlate("湘b88888");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(VechileTakePhotoActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("湘B88888", camera.getStringExtra("plateNum"));
    }

    /** A new car whose first slots are filled: the URLs of all twelve. */
    private String[] newCarWithSlots(int filled) {
        startList();
        openNewCar();
        // urls yields twelve URLs, one for each slot. The plate 湘C66666 and notes silver found in
        // the record are not typed in these tests.
        String[] urls = urls("n").split(";");
        for (int slot = 0; slot < filled; slot++) {
            slotUploaded(slot, urls[slot]);
        }
        return urls;
    }

    @Test
    public void fullRecordIsStoredAndIncompleteOneIsRefused() {
        String[] urls = newCarWithSlots(11);
        // With eleven slots filled, the screen refuses to store; the negative button dismisses
        // that refusal.
        activity.findViewById(R.id.titlebar_next_button).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString().contains("请完成所有信息的录入再进行上传"));
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        slotUploaded(11, urls[11]);
        activity.findViewById(R.id.titlebar_next_button).performClick();
        AlertDialog stored = ShadowAlertDialog.getLatestAlertDialog();
        // With all twelve filled, the confirmation names the plate, and the negative button stores
        // the record.
        assertTrue(shadowOf(stored).getMessage().toString().contains("车牌号为湘C66666的车子"));
        stored.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.records().size() == 1);
        JSONObject record = server.records().get(0);
        assertEquals("湘C66666", record.getString("plate"));
        assertEquals("silver", record.getString("comments"));
        // imgUrl holds the twelve URLs joined with semicolons in slot order.
        assertEquals(String.join(";", urls), record.getString("imgUrl"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordRefusedByServerIsToldAndLeavesNothingOpened() {
        newCarWithSlots(12);
        // A record with the same plate now exists, so storing the new car must fail.
        server.insert("湘C66666", "", urls("old"));
        activity.findViewById(R.id.titlebar_next_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Before storing, the confirmation does not yet claim success.
        assertFalse(shadowOf(confirm).getMessage().toString().contains("上传成功"));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("上传失败!"));
        // The failed store is reported in a toast starting 上传失败!, opens no screen and adds no
        // record.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(1, server.records().size());
    }
}
