/*
 * Checks the car list screen against the backend server started for each test. Cars are first
 * inserted with `server.insert` and the screen is built. The tests then call the pull handlers
 * directly, switch the server between failing and answering, tap rows and pause and resume the
 * screen. Each check polls `waitFor`, because replies land on the main looper from other threads.
 * `start` fills the shared `controller`, `activity` and `list`. The one test that needs the first
 * page to fail builds its screen and list itself.
 */
package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.android.common.InterentIsExit;
import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.VechileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The list of cars with its paging, and the update check on start. */
public class IndexActivityTest extends AppTestCase {

    /**
     * Kept so that tests can pause and resume the screen. It stays null in the test that builds
     * its activity without `start`.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;
    private ListView list;

    /**
     * Inserts cars 1 to `cars`, so later inserts are newer. With 8, the plates run 湘A10001 to
     * 湘A10008. Each car has twelve photo URLs from `urls`. The method waits for at least one row,
     * so a call with 0 would end in `waitFor`'s 15-second timeout.
     */
    private void start(int cars) {
        for (int i = 1; i <= cars; i++) {
            server.insert("湘A1000" + i, "car " + i, urls("c" + i));
        }
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
        // The inner `ListView`'s adapter also holds the pull header and footer, which `rows` and
        // `row` step around.
        list = ((PullToRefreshListView) activity.findViewById(R.id.index_vechile_list)).getRefreshableView();
        waitFor(() -> rows() > 0);
    }

    /** The cars in the list, without the pull header and footer. */
    private int rows() {
        // Six cars give an adapter count of 8, so rows returns 6. An empty list gives 0.
        return list.getAdapter().getCount() - 2;
    }

    private VechileInfo row(int i) {
        // Position 0 is the header, so `row(0)` is adapter item 1.
        return (VechileInfo) list.getAdapter().getItem(i + 1);
    }

    @Test
    public void startShowsFirstPageOfSixNewestFirst() {
        // Eight cars with a page of six leave 湘A10008 down to 湘A10003 shown. The twelve URLs from
        // `urls` make the length 12.
        start(8);
        assertEquals(6, rows());
        assertEquals("湘A10008", row(0).getPlate());
        assertEquals(12, row(0).getPlateImgUrl().length);
        assertTrue(row(0).getInputTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        ListAdapter adapter = list.getAdapter();
        // Adapter position 1 is the first car after the header, as in `row(0)`.
        TextView plate = (TextView) adapter.getView(1, null, list).findViewById(R.id.tvChenum);
        assertEquals("湘A10008", plate.getText().toString());
    }

    @Test
    public void pullUpAddsNextPageAndPullDownReloads() {
        start(8);
        // The second page brings the two oldest cars, so the last row at index 7 is 湘A10001.
        activity.onPullUpToRefresh(null);
        waitFor(() -> rows() == 8);
        assertEquals("湘A10001", row(7).getPlate());

        // After a newer car is inserted, a pull down reloads from the first page. The list drops
        // back to six rows with the new plate on top.
        server.insert("湘B20000", "new", urls("n"));
        activity.onPullDownToRefresh(null);
        waitFor(() -> rows() == 6 && "湘B20000".equals(row(0).getPlate()));
    }

    @Test
    public void failedPullUpShowsToastAndAsksSamePageAgain() {
        start(8);
        // A failed page leaves the six rows and shows the toast. The next pull up must ask for the
        // same page, so the two remaining cars still arrive.
        server.setFailing(true);
        activity.onPullUpToRefresh(null);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("访问网络异常,请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(6, rows());

        server.setFailing(false);
        activity.onPullUpToRefresh(null);
        waitFor(() -> rows() == 8);
    }

    @Test
    public void listOpenedAfterStoringShowsEachCarOnce() {
        // Two `selectforPage` requests are counted, then the looper idles for 500 ms so any late
        // reply can land. Three cars must show three rows, not a doubled list.
        IndexActivity.isSucceed = true; // set by the capture screen when a car is stored
        start(3);
        waitFor(() -> server.requests().stream().filter("selectforPage"::equals).count() == 2);
        sleepAndIdle(500);
        assertEquals(3, rows());
    }

    @Test
    public void failedFirstPageLeavesNewestCarsForPullUp() {
        server.insert("湘A10001", "car 1", urls("c1"));
        // The first page fails before any row exists. The following pull up must still load the
        // newest car.
        server.setFailing(true);
        activity = Robolectric.setupActivity(IndexActivity.class);
        list = ((PullToRefreshListView) activity.findViewById(R.id.index_vechile_list)).getRefreshableView();
        waitFor(() -> "访问网络异常,请重试".equals(ShadowToast.getTextOfLatestToast()));
        server.setFailing(false);
        activity.onPullUpToRefresh(null);
        waitFor(() -> rows() == 1);
        assertEquals("湘A10001", row(0).getPlate());
    }

    @Test
    public void tappingRowOpensCarAndComingBackRefreshesThatRow() {
        start(2);
        // Child 0 is the header and child 1 the newest car, so child 2 is 湘A10001.
        waitFor(() -> list.getChildCount() > 2);
        list.getChildAt(2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("湘A10001", ((VechileInfo) opened.getSerializableExtra("vechileInfo")).getPlate());

        // Record 0 is the first car inserted, 湘A10001, which sits at `row(1)`. Resuming must
        // reload its description.
        server.records().get(0).put("comments", "repainted");
        controller.pause().resume();
        waitFor(() -> "repainted".equals(row(1).getDescribe()));
    }

    @Test
    public void rowTappedBeforeTheListEmptiedIsNotRefreshed() {
        start(2);
        waitFor(() -> list.getChildCount() > 2);
        list.getChildAt(2).performClick();
        // The tapped row is remembered, then a failed pull down empties the list to 0 rows. The
        // second resume must not fail on the missing row. `waitFor(() -> true)` idles the looper
        // once so that resume's posted work runs.
        controller.pause().resume();
        server.setFailing(true);
        activity.onPullDownToRefresh(null);
        waitFor(() -> "访问网络异常,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows());
        controller.pause().resume();
        waitFor(() -> true);
    }

    @Test
    public void networkCheckNeedsAConnectedNetwork() {
        start(1);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, detect must return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(InterentIsExit.detect(activity));
    }

    @Test
    public void newerReleaseShowsDialogWhoseOkOpensDownload() {
        JSONObject release = new JSONObject();
        // Version code 2 is above the 1 that `startServer` puts in place, so the update dialog
        // appears. Its notes fill `update_tip`, and OK starts `ACTION_VIEW` with the release URL.
        release.put("versionCode", 2);
        release.put("versionName", "1.1");
        release.put("url", "http://127.0.0.1/paizhao-1.1.apk");
        release.put("notes", "更快的上传");
        server.setRelease(release);
        start(1);
        // The wait needs the `update_ok` button, so a latest dialog without that button does not
        // end it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更快的上传", ((TextView) dialog.findViewById(R.id.update_tip)).getText().toString());
        dialog.findViewById(R.id.update_ok).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/paizhao-1.1.apk", download.getDataString());
    }

    @Test
    public void sameReleaseShowsNoDialog() {
        start(1);
        // Waits for the version request, then idles for 500 ms so a late dialog would have shown.
        // Another dialog without `update_ok` still passes.
        waitFor(() -> server.requests().contains("version"));
        sleepAndIdle(500);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.update_ok) == null);
    }
}
