package com.ixdarel.paizhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class AddActivity extends Activity implements View.OnClickListener {
	
	private static final int TAKE_PHOTO = 0;
	private static final int SCALE = 5;
	private final int SYSTEM_RESULT_CODE = 2;
	private final int BACKADD = 3;
	int WEIZHI = 4;
	
	private final int SYSTEM_RESULT_CODE001 = 10; 
	private final int SYSTEM_RESULT_CODE002 = 11; 
	/**
	 * Resolved once when the class loads; captured photos go under this path plus "/wintoneimage".
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().toString();  //得到系统的存储路径  
	 
	ArrayList<HashMap<String, Object>> lstImageItem;//定义一个动态数组
	private Uri imageUri;
	private String phonePath;
	String giveImagePath;
	String giveAddImagePath;
	String pic;
	String imgposition;
	String chongzhao;
	
	int giveposition;
	
	SimpleAdapter adapter;
	
	// 收到消息后刷新列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		setContentView(R.layout.activity_add01);//加载布局layout下面的activity_add01.xml文件

		// 标题栏左侧图片iv_actionbar_left 和 标题 tv_actionbar_title 的代码
		ImageView iv_actionbar_left = (ImageView) findViewById(R.id.iv_actionbar_left);
		iv_actionbar_left.setVisibility(View.VISIBLE);
		iv_actionbar_left.setOnClickListener(this);
		
		TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		tv_actionbar_title.setText(R.string.action_add);
		
		TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
		tvUploading.setVisibility(View.VISIBLE);
		tvUploading.setOnClickListener(this);
		tvUploading.setClickable(true);
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
		
		// 生成动态数组，并且转载数据
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Grid order follows this array: the tapped position is the index of the label, e.g. 0 is
		// the first label and 11 the last.
		String[] str={"车牌号","正前照","左前侧照","正左照","左后侧照","正后照","右后侧照","正右照","右前侧照","中控台","内饰图","细节"};
		int[] img={R.drawable.add1,R.drawable.add1,R.drawable.add1,R.drawable.add1,R.drawable.add1,R.drawable.add1,R.drawable.add1,
					R.drawable.add1,R.drawable.add1,R.drawable.add1,R.drawable.add1,R.drawable.add1};

		for(int i=0;i<str.length;i++) {//循环这个str的长度
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.add1);
			map.put("ItemText", str[i]);
			lstImageItem.add(map);
		}
		
		// The from and to arrays pair up by index: "ItemImage" goes to R.id.ItemImage and
		// "ItemText" to R.id.ItemText. The keys must match those put in the loop above.
		adapter = new SimpleAdapter(this, 
				lstImageItem,// 数据来源
				R.layout.activity_luru,// activity_luru的XML实现
				new String[] { "ItemImage", "ItemText" },// 动态数组与ImageItem对应的子项        
				new int[] { R.id.ItemImage, R.id.ItemText });// activity_luru的XML文件里面的一个ImageView,一个TextView ID
		
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new ItemClickListener());//添加点击事件
	}
	
	/**
	 * Only RESULT_OK is handled; a cancelled capture or screen leaves everything as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (SYSTEM_RESULT_CODE == requestCode && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, ShowCarNumActivity.class);
			// pic was set by the grid click just before the camera started, so it names the file
			// just captured.
			intent.putExtra("recogImagePath", pic);
			// The cell tapped last, which the grid click keeps on this screen's intent.
			int weizhipath = getIntent().getIntExtra("weizhi", WEIZHI);
			intent.putExtra("positionpath", weizhipath);
			startActivityForResult(intent,BACKADD);
		}else if (BACKADD == requestCode && resultCode == RESULT_OK) {
			Intent intent = getIntent();
			// On RESULT_OK the returned data is expected to carry "giveAddPath"; a null path makes
			// new File throw.
			giveAddImagePath = data.getStringExtra("giveAddPath");
			System.out.println("得到的路径为"+giveAddImagePath);
	    	chongzhao = data.getStringExtra("chongzhaopath");
	    	giveposition = data.getIntExtra("giveimgposition", WEIZHI);
	    	// The cell at giveposition; the user has just tapped it, so it is on screen.
	    	GridView gridview = (GridView) findViewById(R.id.gridview);
	    	ImageView ItemImage = (ImageView) gridview.getChildAt(giveposition - gridview.getFirstVisiblePosition())
	    			.findViewById(R.id.ItemImage);
	    	File mFile = new File(giveAddImagePath);
			if (mFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				// The decoder rounds this down to a power of two, 16, so a 4000x3000 photo decodes
				// to about 250x188.
				options.inSampleSize = 25;
				Bitmap bitmap = BitmapFactory.decodeFile(giveAddImagePath,options);
				ItemImage.setImageBitmap(bitmap);
				// Only this branch makes the image clickable; a tap then opens SaveMessageActivity
				// with the path the image keeps as its tag.
				ItemImage.setTag(giveAddImagePath);
				ItemImage.setOnClickListener(this);
				}
		}else if (12 == requestCode && resultCode == RESULT_OK) {
			Intent intent = getIntent();
	    	giveImagePath = data.getStringExtra("backpath");
	    	ImageView ItemImage = (ImageView) findViewById(R.id.ItemImage);
	    	File mFile = new File(giveImagePath);
			if (mFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inSampleSize = 25;
				Bitmap bitmap = BitmapFactory.decodeFile(giveImagePath,options);
				ItemImage.setImageBitmap(bitmap);
			}
		}else if (SYSTEM_RESULT_CODE002 == requestCode && resultCode == RESULT_OK) {
			// After SaveMessageActivity returns OK, the photo it hands back is opened, and its
			// result comes back through the BACKADD branch.
			Intent intent = new Intent(this, ShowCarActivity.class);
			intent.putExtra("recogImagePath", data.getStringExtra("backpath"));
			int weizhipath = getIntent().getIntExtra("weizhi", WEIZHI);
			intent.putExtra("positionpath", weizhipath);
			startActivityForResult(intent,BACKADD);
		}
	}
	

	/**
	 * Each tap starts a fresh capture, and pic is overwritten, so only the latest capture path is
	 * kept.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener //实现OnItemClickListener一个重要的接口
	{
		@Override
		public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened 
				View view,//The view within the AdapterView that was clicked 
				int position, //The position of the view in the adapter 
				long id //The row id of the item that was clicked
				)  
		{
			HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Kept on this screen's own intent, where onActivityResult reads the tapped cell back.
			getIntent().putExtra("weizhi", position);
			String sdStatus = Environment.getExternalStorageState();  
			String storagePath = PATH + "/wintoneimage";  //照片的存储目录  
			// The camera app writes only into a folder that exists.
			new File(storagePath).mkdirs();
			long cc = System.currentTimeMillis();  
			// Names are unique per millisecond, e.g. PATH/wintoneimage/plateid<millis>.jpg.
			pic = storagePath + "/plateid" + cc + ".jpg";  //拍照后照片的名字为plateid + 当前的时间值 .jpg
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(pic)));  
			startActivityForResult(intent, SYSTEM_RESULT_CODE);//启动拍摄  
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tvUploading:
			intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_actionbar_left:
			// "退出录入" returns to MainActivity; "继续录入" only closes the dialog.
			String button01String="退出录入";
			String button02String="继续录入";
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("选择返回后录入 过程终止,图片和相关信息未上传,确认返回么?");
			builder.setNegativeButton(button01String, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
				}
			});
			builder.setPositiveButton(button02String, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.create().show();		
		break;
		// The tapped cell's own photo; its position is kept as the grid click keeps it.
		case R.id.ItemImage:
			intent = new Intent(this,SaveMessageActivity.class);
			getIntent().putExtra("weizhi", ((GridView) findViewById(R.id.gridview)).getPositionForView(v));
			intent.putExtra("selectupdate", (String) v.getTag());
			startActivityForResult(intent,SYSTEM_RESULT_CODE002);
			break;
		default:
			break;
		}
	}
	
	
}
