/*
 * Lists locally saved vehicles, reloading them from ixdarel.txt on external storage in every
 * onResume so entries added on other pages appear when the user returns. Each row shows a plate
 * and a description in SimpleAdapter's two-line layout; tapping any row opens ShowActivity without
 * passing the row, and the add menu item opens AddActivity.
 */
package com.ixdarel.paizhao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本机保存的车辆：ShowCarNumActivity 写入 ixdarel.txt 的车牌和描述
 */
public class MainActivity extends Activity {

	private ListView listView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MainActivity.this, ShowActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keys carPhone and carMiaoshu must match the from array below, which maps them to
		// text1 and text2.
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (CarNumEntity entity : readSaved()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("carPhone", entity.getCarPhone());
			row.put("carMiaoshu", entity.getCarMiaoshu());
			rows.add(row);
		}
		listView1.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "carPhone", "carMiaoshu" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * ixdarel.txt 先是文件头，然后是车辆列表；没有文件或无法读取时为空列表
	 */
	@SuppressWarnings("unchecked")
	static List<CarNumEntity> readSaved() {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ixdarel.txt");
		// length is 0 for a missing file, so that case goes straight to the empty list.
		if (file.length() > 0) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					// The header string is read and discarded; it must be read first because the
					// list follows it in the stream.
					in.readUTF();
					return (List<CarNumEntity>) in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<CarNumEntity>();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
			startActivity(new Intent(this, AddActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
