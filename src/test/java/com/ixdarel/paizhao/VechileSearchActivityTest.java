/*
 * Tests the search screen as reached from the list screen. Plates are offered for autocompletion
 * from the server, a search runs on the keyboard's search action, and searched plates go into a
 * history that is still shown when the screen is opened again. The activity field is replaced by
 * each open, and the field, results and history helpers read views from it, so open runs first.
 * search resets toasts before submitting, so a toast read afterwards belongs to that search.
 */
package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.ixdarel.paizhao.index.IndexActivity;
import com.ixdarel.paizhao.vechile.VechileInfo;
import com.ixdarel.paizhao.vechile.VechileInfoActivity;
import com.ixdarel.paizhao.vechile.VechileSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search by plate, with autocompletion and the search history. */
public class VechileSearchActivityTest extends AppTestCase {

    private VechileSearchActivity activity;

    /** Opens the search screen as a user does: the list screen's search button. */
    private void open() {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        // On the list screen, the search screen is opened by the titlebar_back_button view.
        index.findViewById(R.id.titlebar_back_button).performClick();
        Intent search = shadowOf(index).getNextStartedActivity();
        activity = Robolectric.buildActivity(VechileSearchActivity.class, search).setup().get();
    }

    private AutoCompleteTextView field() {
        return (AutoCompleteTextView) activity.findViewById(R.id.search_content);
    }

    private void search(String plate) {
        ShadowToast.reset();
        field().setText(plate);
        // Sends the keyboard's search action to the field as typing would.
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private ListView results() {
        return (ListView) activity.findViewById(R.id.index_vechile_list);
    }

    private ListView history() {
        return (ListView) activity.findViewById(R.id.list_history);
    }

    @Test
    public void searchByPlateShowsCarAndRecordsHistory() {
        server.insert("湘A12345", "blue", urls("a"));
        server.insert("湘B54321", "red", urls("b"));
        open();
        // The autocompletion list fills from the server with both stored plates, in stored order.
        waitFor(() -> field().getAdapter().getCount() == 2);
        assertEquals("湘A12345", field().getAdapter().getItem(0));

        // A lowercase letter still finds 湘B54321.
        search("湘b54321");
        waitFor(() -> results().getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, results().getVisibility());
        VechileInfo found = (VechileInfo) results().getAdapter().getItem(0);
        assertEquals("湘B54321", found.getPlate());
        assertEquals("red", found.getDescribe());

        search("湘B54321");
        waitFor(() -> results().getAdapter().getCount() == 1);
        search("湘A12345");
        waitFor(() -> results().getAdapter().getCount() == 1
                && "湘A12345".equals(((VechileInfo) results().getAdapter().getItem(0)).getPlate()));

        // the history shows each plate once, and an entry opens its car
        open();
        // The history adapter has one item beyond the entries, as clear leaves 0 + 1. The order is
        // that of first search, and 湘b54321 and 湘B54321 count as one.
        assertEquals(2 + 1, history().getAdapter().getCount());
        assertEquals("湘B54321", history().getAdapter().getItem(0));
        assertEquals("湘A12345", history().getAdapter().getItem(1));
        // Clicking history position 1 opens the car screen with 湘A12345 as its VechileInfo extra.
        history().performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VechileInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("湘A12345", ((VechileInfo) opened.getSerializableExtra("vechileInfo")).getPlate());
    }

    @Test
    public void unknownPlateAndEmptyFieldEachToast() {
        server.insert("湘A12345", "blue", urls("a"));
        open();
        search("湘C99999");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("你查询的车牌号不在系统内,请核对您的车牌号,重新输入!", ShadowToast.getTextOfLatestToast());
        // An unknown plate empties the field along with the toast.
        assertEquals("", field().getText().toString());

        search("");
        // An empty field is refused before any request.
        assertEquals("请输入你要查询的车牌号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyboardSearchIsConsumedAndAsksOnce() {
        server.insert("湘A12345", "blue", urls("a"));
        open();
        field().setText("湘A12345");
        // a listener that answers false makes the text view send Enter after the action (not played here)
        assertTrue(shadowOf(field()).getOnEditorActionListener().onEditorAction(field(), EditorInfo.IME_ACTION_SEARCH, null));
        waitFor(() -> results().getAdapter().getCount() == 1);
        sleepAndIdle(300);
        // Even after a further 300 ms, only one selectDevice request was made for the single
        // search action.
        assertEquals(1, server.requests().stream().filter("selectDevice"::equals).count());
    }

    @Test
    public void clearEmptiesHistory() {
        server.insert("湘A12345", "blue", urls("a"));
        open();
        search("湘A12345");
        waitFor(() -> results().getAdapter().getCount() == 1);
        open();
        assertEquals(1 + 1, history().getAdapter().getCount());
        activity.findViewById(R.id.tv_clear).performClick();
        // Clearing leaves only the extra item and shows the empty-history text.
        assertEquals(0 + 1, history().getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvShow).getVisibility());
        open();
        // Reopening still shows no history, so the clear outlives the screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvShow).getVisibility());
    }
}
