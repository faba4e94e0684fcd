/*
 * Drives the on-device screens through Robolectric without the backend server. `cameraTakes` plays
 * the camera and the `PickedPhotos` provider plays the gallery. Each screen is built from the
 * intent its caller recorded, and its result is handed back with `receiveResult`. Robolectric does
 * not pass results between activities built apart, so the hand-back is done by hand. The helpers
 * `entry`, `retake`, `pick` and `backTo` chain these steps. Saved entries are read back through
 * `MainActivity.readSaved`. The static `PickedPhotos.path` carries the picked file from `pick` to
 * the provider's query.
 */
package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** The offline screens, which keep a plate and photos on the device. */
public class OfflineScreensTest extends AppTestCase {

    /**
     * `setup` takes the screen through create, start and resume with the given intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Asserts the class of the next started screen before opening it, so a wrong screen fails here
     * rather than later.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Returns false when the view has no drawable or one that is not a `BitmapDrawable`.
     */
    private static boolean showsBitmap(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /** The plate dialog that the prefix opened, with its OK or cancel pressed after a drag of its province wheel. */
    private static String choosePlate(TextView prefix, boolean ok) {
        prefix.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.provinces);
        // A press at y 300 followed by a move of -10000 drags the province wheel far up. The
        // choice then differs from where the dialog started, as the 粤B test checks.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300 - 10000, 0));
        // The choice is read before either button is pressed, so it comes back whether or not OK
        // writes it to the prefix.
        String chosen = ((LicensePlateSelectorDialog) dialog).getLicensePlate();
        dialog.findViewById(ok ? R.id.button_ok : R.id.button_cancel).performClick();
        // Both OK and cancel must close the dialog.
        assertTrue(!dialog.isShowing());
        return chosen;
    }

    @Test
    public void photoWithPlateTakenInACellIsSavedAndListed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView saved = (ListView) main.findViewById(R.id.listView1);
        assertEquals(0, saved.getAdapter().getCount());
        // The add menu item opens `AddActivity`, which `next` checks.
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddActivity add = next(main, AddActivity.class);

        GridView cells = (GridView) add.findViewById(R.id.gridview);
        assertEquals(12, cells.getAdapter().getCount());
        // Tapping a cell starts the camera request that `cameraTakes` answers. The next request
        // after it is the plate screen.
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        cameraTakes(add);
        Intent plateScreen = shadowOf(add).getNextStartedActivityForResult().intent;
        ShowCarNumActivity plate = open(ShowCarNumActivity.class, plateScreen);
        assertTrue(showsBitmap(plate, R.id.ivcarnum));

        TextView prefix = (TextView) plate.findViewById(R.id.tv_voiture_plate_prefix);
        String chosen = choosePlate(prefix, true);
        assertEquals(chosen, prefix.getText().toString());
        ((EditText) plate.findViewById(R.id.et_voiture_plate_suffix)).setText("12345");
        ((EditText) plate.findViewById(R.id.etcar)).setText("white");
        plate.findViewById(R.id.iv_actionbar_left).performClick();
        assertTrue(plate.isFinishing());
        // The plate screen finished on back, so its result code and intent are delivered to
        // `AddActivity` by hand.
        shadowOf(add).receiveResult(plateScreen, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
        assertTrue(showsBitmap(add, R.id.ItemImage));

        // the saved photo's cell opens its edit screen; the list shows the entry
        add.findViewById(R.id.ItemImage).performClick();
        // Tapping the saved photo starts `SaveMessageActivity` for a result. That screen must show
        // the same photo.
        SaveMessageActivity edit = open(SaveMessageActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
        assertTrue(showsBitmap(edit, R.id.ivcarnum2));
        // Upload returns to `MainActivity`, whose list now holds one entry. Its first line is the
        // prefix plus 12345 and its second is the text typed into `etcar`.
        add.findViewById(R.id.tvUploading).performClick();
        main = next(add, MainActivity.class);
        saved = (ListView) main.findViewById(R.id.listView1);
        assertEquals(1, saved.getAdapter().getCount());
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals(chosen + "12345", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("white", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Tapping the saved row must open `ShowActivity`.
        saved.performItemClick(row, 0, 0);
        next(main, ShowActivity.class);
    }

    /** A cell tapped, the camera's photo, then the plate screen with its suffix and back: the screen that took the photo. */
    private static ShowCarNumActivity entry(AddActivity add, int cell, String suffix) throws Exception {
        // Returns the plate screen, so callers can read `recogImagePath` from its intent: the file
        // the camera wrote for this cell.
        GridView cells = (GridView) add.findViewById(R.id.gridview);
        cells.performItemClick(cells.getChildAt(cell), cell, cell);
        cameraTakes(add);
        Intent plateScreen = shadowOf(add).getNextStartedActivityForResult().intent;
        ShowCarNumActivity plate = open(ShowCarNumActivity.class, plateScreen);
        ((EditText) plate.findViewById(R.id.et_voiture_plate_suffix)).setText(suffix);
        plate.findViewById(R.id.iv_actionbar_left).performClick();
        shadowOf(add).receiveResult(plateScreen, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
        return plate;
    }

    /** The cell shows the camera's 16:9 photo, not the square placeholder. */
    private static boolean cellShowsPhoto(AddActivity add, int cell) {
        // Width above height tells the camera's landscape photo from the square placeholder. For
        // example, 1600 by 900 passes while 100 by 100 fails.
        ImageView image = cell(add, cell);
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        android.graphics.Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return shown.getWidth() > shown.getHeight();
    }

    @Test
    public void photoShowsInTheCellThatWasTapped() throws Exception {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // Only cell 5 may change. Its neighbours 0 and 4 keep the placeholder.
        entry(add, 5, "11111");
        assertTrue(cellShowsPhoto(add, 5));
        assertTrue(!cellShowsPhoto(add, 0) && !cellShowsPhoto(add, 4));
    }

    @Test
    public void secondEntryIsAddedToTheFirst() throws Exception {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // The saved entries keep their order, with the first at index 0. Each plate text ends with
        // the suffix typed on its screen.
        entry(add, 5, "11111");
        entry(add, 2, "22222");
        assertEquals(2, MainActivity.readSaved().size());
        assertTrue(MainActivity.readSaved().get(0).getCarPhone().endsWith("11111"));
        assertTrue(MainActivity.readSaved().get(1).getCarPhone().endsWith("22222"));
    }

    @Test
    public void plateScreenKeepsThePhotoItShows() throws Exception {
        File first = new File(android.os.Environment.getExternalStorageDirectory(), "first.jpg");
        Files.copy(Paths.get(System.getProperty("camera.picture")), first.toPath());
        Intent intent = new Intent().putExtra("recogImagePath", first.getPath());

        // a retake, then one that the user cancels
        ShowCarNumActivity plate = open(ShowCarNumActivity.class, intent);
        // The first retake's output path is what the screen must keep.
        String retaken = retake(plate, R.id.ivcarnum);
        // A second camera request is cancelled, and a gallery answer follows with no row. Neither
        // may replace the retaken path in the result or in the saved entry.
        plate.findViewById(R.id.ivcarnum).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent cancelled = shadowOf(plate).getNextStartedActivityForResult().intent;
        shadowOf(plate).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        pick(plate, R.id.ivcarnum, null); // a gallery answer with no file in it
        plate.findViewById(R.id.iv_actionbar_left).performClick();
        assertEquals(retaken, shadowOf(plate).getResultIntent().getStringExtra("giveAddPath"));
        assertEquals(retaken, MainActivity.readSaved().get(0).getImg());

        // a picture picked from the gallery
        plate = open(ShowCarNumActivity.class, intent);
        // Opening the screen again with the same intent and picking from the gallery adds a second
        // saved entry at index 1.
        String picked = pick(plate, R.id.ivcarnum);
        plate.findViewById(R.id.iv_actionbar_left).performClick();
        assertEquals(picked, shadowOf(plate).getResultIntent().getStringExtra("giveAddPath"));
        assertEquals(picked, MainActivity.readSaved().get(1).getImg());
    }

    /** The screen's back pressed, and its result handed to the AddActivity that started it. */
    private static void backTo(AddActivity add, Intent started, Activity screen) {
        // Back must finish the screen before its result is handed to `AddActivity`.
        screen.findViewById(R.id.iv_actionbar_left).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(add).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The photo on the screen tapped, 拍照 chosen and the camera's photo taken: the file it wrote. */
    private static String retake(Activity screen, int photo) throws Exception {
        // Item 0 of the chooser is the camera. The request is only peeked, so `cameraTakes` can
        // still take the same request after its output path is read.
        screen.findViewById(photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String taken = ((Uri) shadowOf(screen).peekNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        cameraTakes(screen);
        return taken;
    }

    /** The photo on the screen tapped, 从图库中选择 chosen and a copy of the camera's photo picked: its path. */
    private static String pick(Activity screen, int photo) throws Exception {
        // A new temp file for each pick gives each pick its own path.
        File picked = File.createTempFile("picked", ".jpg", android.os.Environment.getExternalStorageDirectory());
        Files.copy(Paths.get(System.getProperty("camera.picture")), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return pick(screen, photo, picked.getPath());
    }

    /** As above, with the gallery answering the given path, or nothing when it is null. */
    private static String pick(Activity screen, int photo, String path) throws Exception {
        // Item 1 of the chooser is the gallery, which must ask with `ACTION_GET_CONTENT`.
        screen.findViewById(photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        PickedPhotos.path = path;
        Robolectric.setupContentProvider(PickedPhotos.class, "media");
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        return path;
    }

    /**
     * Reads the `ItemImage` view inside the grid's child at that index, so that child must already
     * be laid out.
     */
    private static ImageView cell(AddActivity add, int cell) {
        return (ImageView) ((GridView) add.findViewById(R.id.gridview)).getChildAt(cell).findViewById(R.id.ItemImage);
    }

    @Test
    public void photoTapEditsThatCellAndItsResultComesBackThere() throws Exception {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // `second` is the file the camera wrote for cell 2.
        String second = entry(add, 2, "22222").getIntent().getStringExtra("recogImagePath");
        entry(add, 9, "99999");
        Object shownIn2 = cell(add, 2).getDrawable();
        Object shownIn9 = cell(add, 9).getDrawable();

        // Tapping cell 2 opens `SaveMessageActivity` with that file. Coming back starts
        // `ShowCarActivity` with the same file and position 2. After that screen returns, only
        // cell 2 gets a new drawable object, and cell 9 keeps its old one.
        cell(add, 2).performClick();
        Intent editScreen = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(second, editScreen.getStringExtra("selectupdate"));
        backTo(add, editScreen, open(SaveMessageActivity.class, editScreen));
        Intent carScreen = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ShowCarActivity.class.getName(), carScreen.getComponent().getClassName());
        assertEquals(second, carScreen.getStringExtra("recogImagePath"));
        assertEquals(2, carScreen.getIntExtra("positionpath", -1));
        backTo(add, carScreen, open(ShowCarActivity.class, carScreen));
        assertTrue(cell(add, 2).getDrawable() != shownIn2);
        assertTrue(cell(add, 9).getDrawable() == shownIn9);
    }

    @Test
    public void editedCellEndsWithThePhotoLastShown() throws Exception {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        GridView cells = (GridView) add.findViewById(R.id.gridview);
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        cameraTakes(add);
        Intent plateScreen = shadowOf(add).getNextStartedActivityForResult().intent;
        ShowCarNumActivity plate = open(ShowCarNumActivity.class, plateScreen);
        // The gallery photo replaces the camera one. Cell 0 must then hand the picked path to the
        // edit screen.
        String picked = pick(plate, R.id.ivcarnum);
        backTo(add, plateScreen, plate);

        // the picked photo edited: a retake on SaveMessageActivity, then another on ShowCarActivity
        cell(add, 0).performClick();
        // Each later screen receives the path the screen before it ended with. The retake on
        // `SaveMessageActivity` goes to `ShowCarActivity`, and that screen's own retake is what
        // cell 0 sends next.
        Intent editScreen = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(picked, editScreen.getStringExtra("selectupdate"));
        SaveMessageActivity edit = open(SaveMessageActivity.class, editScreen);
        String retaken = retake(edit, R.id.ivcarnum2);
        backTo(add, editScreen, edit);
        Intent carScreen = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(retaken, carScreen.getStringExtra("recogImagePath"));
        ShowCarActivity car = open(ShowCarActivity.class, carScreen);
        String last = retake(car, R.id.ivcarnum3);
        backTo(add, carScreen, car);
        cell(add, 0).performClick();
        assertEquals(last, shadowOf(add).getNextStartedActivityForResult().intent.getStringExtra("selectupdate"));
    }

    @Test
    public void leavingAddAsksFirst() {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // Back first asks. The positive button keeps the user on `AddActivity`, so nothing starts.
        // The negative button goes to `MainActivity`. `waitFor(() -> true)` idles the looper once
        // so the click's posted work runs.
        add.findViewById(R.id.iv_actionbar_left).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertNull(shadowOf(add).getNextStartedActivity());
        add.findViewById(R.id.iv_actionbar_left).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        next(add, MainActivity.class);
    }

    @Test
    public void plateDialogStartsFromPrefixAndOnlyOkWritesBack() {
        // The path names no file, which the screen must tolerate for this test.
        Intent intent = new Intent().putExtra("recogImagePath", "/nowhere.jpg");
        ShowCarNumActivity plate = open(ShowCarNumActivity.class, intent);
        TextView prefix = (TextView) plate.findViewById(R.id.tv_voiture_plate_prefix);
        // The dialog must open on the prefix's current text. Cancel, and a drag then cancel, leave
        // 粤B in place. Only OK writes the choice back.
        prefix.setText("粤B");
        prefix.performClick();
        LicensePlateSelectorDialog dialog = (LicensePlateSelectorDialog) ShadowDialog.getLatestDialog();
        assertEquals("粤B", dialog.getLicensePlate());
        dialog.findViewById(R.id.button_cancel).performClick();

        String chosen = choosePlate(prefix, false);
        assertTrue(!"粤B".equals(chosen));
        assertEquals("粤B", prefix.getText().toString());
        // `choosePlate` runs before the prefix is read, so its text is compared after OK was
        // pressed.
        assertEquals(choosePlate(prefix, true), prefix.getText().toString());
    }

    /** Plays the gallery app: it hands back a content Uri whose file is the given photo. */
    public static class PickedPhotos extends ContentProvider {
        /**
         * Set by `pick` before the provider is registered. When null, the query returns an empty
         * cursor.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row holds one value, so the caller's projection must name exactly one
            // column, or `addRow` throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void showCarRetakesOrPicksAndHandsPathsBack() throws Exception {
        File first = new File(android.os.Environment.getExternalStorageDirectory(), "first.jpg");
        Files.copy(Paths.get(System.getProperty("camera.picture")), first.toPath());
        // Position 7 must come back unchanged as `giveimgposition`.
        Intent intent = new Intent().putExtra("recogImagePath", first.getPath()).putExtra("positionpath", 7);
        ShowCarActivity car = open(ShowCarActivity.class, intent);
        assertTrue(showsBitmap(car, R.id.ivcarnum3));

        // After the retake the drawable is cleared, so the `showsBitmap` check proves that the
        // pick set the image. The result carries the picked path as `giveAddPath` and a
        // `wintoneimage/plateid` path as `chongzhaopath`.
        retake(car, R.id.ivcarnum3);
        ((ImageView) car.findViewById(R.id.ivcarnum3)).setImageDrawable(null);
        String picked = pick(car, R.id.ivcarnum3);
        assertTrue(showsBitmap(car, R.id.ivcarnum3));

        car.findViewById(R.id.iv_actionbar_left).performClick();
        Intent back = shadowOf(car).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
        assertEquals(picked, back.getStringExtra("giveAddPath"));
        assertTrue(back.getStringExtra("chongzhaopath").contains("/wintoneimage/plateid"));
        assertEquals(7, back.getIntExtra("giveimgposition", -1));
    }

    @Test
    public void partsOpenCarSelectWhoseUploadShowsWhileChanged() throws Exception {
        // The parts grid has twelve cells, and cell 3 opens `CarSelectActivity`.
        ShowActivity parts = Robolectric.buildActivity(ShowActivity.class).setup().get();
        GridView grid = (GridView) parts.findViewById(R.id.gridviewselect1);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        CarSelectActivity select = next(parts, CarSelectActivity.class);
        View upload = select.findViewById(R.id.tvUploading);
        // Upload stays hidden until something changes. A cancelled gallery leaves it hidden.
        // Typing shows it and clearing the text hides it again. A camera photo shows it, and
        // pressing it raises the 上传成功! alert.
        assertEquals(View.GONE, upload.getVisibility());
        select.findViewById(R.id.ivcarnum1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.GONE, upload.getVisibility());
        ((EditText) select.findViewById(R.id.etcar1)).setText("dent");
        assertEquals(View.VISIBLE, upload.getVisibility());
        ((EditText) select.findViewById(R.id.etcar1)).setText("");
        assertEquals(View.GONE, upload.getVisibility());

        select.findViewById(R.id.ivcarnum1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        cameraTakes(select);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        assertEquals("上传成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void saveMessageRetakesPhotoAndShowsUploadAfterPlateChange() throws Exception {
        // Upload is hidden on open and appears once a plate is chosen with OK.
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "saved.jpg");
        Files.copy(Paths.get(System.getProperty("camera.picture")), photo.toPath());
        SaveMessageActivity edit = open(SaveMessageActivity.class, new Intent().putExtra("selectupdate", photo.getPath()));
        View upload = edit.findViewById(R.id.tvUploading);
        assertEquals(View.GONE, upload.getVisibility());
        choosePlate((TextView) edit.findViewById(R.id.tv_voiture_plate_prefix2), true);
        assertEquals(View.VISIBLE, upload.getVisibility());

        ((ImageView) edit.findViewById(R.id.ivcarnum2)).setImageDrawable(null);
        // The drawable was cleared first, so a non-null drawable afterwards proves the retake set
        // it.
        edit.findViewById(R.id.ivcarnum2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        cameraTakes(edit);
        assertNotNull(((ImageView) edit.findViewById(R.id.ivcarnum2)).getDrawable());
    }

    @Test
    public void saveMessageRetakeWritesIntoAFolderThatIsThereAndSurvivesRecreation() throws Exception {
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "saved.jpg");
        Files.copy(Paths.get(System.getProperty("camera.picture")), photo.toPath());
        org.robolectric.android.controller.ActivityController<SaveMessageActivity> edit = Robolectric.buildActivity(
                SaveMessageActivity.class, new Intent().putExtra("selectupdate", photo.getPath())).setup();
        edit.get().findViewById(R.id.ivcarnum2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera's output folder must exist before the camera writes into it.
        File taken = new File(((Uri) shadowOf(edit.get()).peekNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(taken.getParentFile().isDirectory());

        // The screen is recreated between the request and the answer. The output path must still
        // come back as `backpath`.
        edit.recreate();
        cameraTakes(edit.get());
        edit.get().findViewById(R.id.iv_actionbar_left).performClick();
        assertEquals(taken.getPath(), shadowOf(edit.get()).getResultIntent().getStringExtra("backpath"));
    }
}
