/*
 * Seeds three cars, opens the list screen, prints the title and each row's plate and time, and
 * saves the window as a PNG.
 */
package com.ixdarel.paizhao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdarel.paizhao.index.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;

/**
 * Starts the app as a user does: the launcher screen, under Robolectric with the real
 * IxdarelApplication and the backend stand-in holding three cars. Prints what the screen shows and
 * saves it as target/start-screen.png. Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        for (String plate : new String[] { "湘A12345", "湘B54321", "京C88888" }) {
            server.insert(plate, "示例车辆", storedPhotos());
        }
        IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.index_vechile_list)).getRefreshableView();
        // Child 0 is not a car row (the other tests click child 1 for the first car), so more than
        // three children means all three rows are laid out.
        waitFor(() -> list.getChildCount() > 3);
        // The pause gives delayed work a second before one more waitFor pass and the reading of
        // the screen.
        Thread.sleep(1000);
        waitFor(() -> true);

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.titlebar_title_name)).getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView plate = (TextView) row.findViewById(R.id.tvChenum);
            // Children without a plate view, such as the first one, are skipped.
            if (plate != null) {
                System.out.println("Row: " + plate.getText() + "  " + ((TextView) row.findViewById(R.id.tvTime)).getText());
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the PNG holds the whole window. PNG ignores
        // the quality value 100.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
