/*
 * Shows a grid of twelve labelled photo slots, each with the same placeholder drawable. A
 * SimpleAdapter maps each row's "ivphoto" and "tvwenzi" keys to the ivphoto1 and tvwenzi1 views of
 * the cell layout. Tapping any cell opens CarSelectActivity and sets this activity's title to that
 * cell's label, and tapping the back arrow starts MainActivity.
 */
package com.ixdarel.paizhao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowActivity extends Activity implements OnClickListener {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show1);

		ImageView iv_actionbar_left = (ImageView) findViewById(R.id.iv_actionbar_left);
		iv_actionbar_left.setVisibility(View.VISIBLE);
		iv_actionbar_left.setOnClickListener(this);
		TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		tv_actionbar_title.setText(R.string.carphoto);
		GridView gridviewselect = (GridView) findViewById(R.id.gridviewselect1);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Cells follow this array's order, so grid position 0 holds the first label and position
		// 11 the last.
		String[] wenzi = new String[] { "车牌号", "正前照", "左前侧照", "正左照", "左后侧照",
				"正后照", "右后侧照", "正右照", "右前侧照", "中控台", "内饰图", "细节" };
		for (int i = 0; i < wenzi.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ivphoto", R.drawable.che1);
			map.put("tvwenzi", wenzi[i]);
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.activity_carphoto1, new String[] { "ivphoto",
						"tvwenzi" },
				new int[] { R.id.ivphoto1, R.id.tvwenzi1 });

		gridviewselect.setAdapter(saImageItems);
		gridviewselect.setOnItemClickListener(new ItemClickListener());

	}
	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                            View view,//The view within the AdapterView that was clicked
                            int position,//The position of the view in the adapter
                            long id//The row id of the item that was clicked
                            ) {

			// The adapter hands back the map built in onCreate, so its "tvwenzi" value is the
			// tapped cell's label.
			HashMap<String,Object> item=(HashMap<String,Object>) parent.getItemAtPosition(position);
			// No extras are added, so the started activity is not told which cell was tapped.
			Intent intent = new Intent(getApplicationContext() , CarSelectActivity. class);
			startActivity(intent);
			setTitle((String) item.get("tvwenzi"));
		}
	}

	/**
	 * Only the back arrow registers this listener; it starts MainActivity anew instead of
	 * finishing this one.
	 */
	public void onClick(View v) {
		Intent intent = new Intent (ShowActivity. this , MainActivity. class );
		startActivity(intent);
	}

}
