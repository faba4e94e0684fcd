package com.ixdarel.paizhao;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.paizhao.index.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IndexActivityTest extends AppTestCase {

    @Test
    public void startShowsFirstPageOfSix() {
        for (int i = 1; i <= 8; i++) {
            server.insert("湘A1000" + i, "car " + i, urls("c" + i));
        }
        IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.index_vechile_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 2);
        assertEquals(6 + 2, list.getAdapter().getCount());
    }
}
