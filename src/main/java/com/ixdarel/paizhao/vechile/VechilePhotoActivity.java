/*
 * Shows one vehicle photo slot for editing and uploads it. onInit reads the photo path, slot
 * position and record id from the launching Intent; for slot 0 it also reads the plate and
 * description. It loads the picture from a local file if one exists at that path, otherwise as a
 * network image. A new picture comes from the system camera or a gallery pick, and
 * onActivityResult makes it the current recogPicPath. The title bar's next button uploads that
 * file through UploadFileProvider and, for a non-zero record id, sends an updateOneimage request
 * whose reply arrives on the "updatesingle" tag. Text watchers and the prefix dialog set the
 * changes flag, which back() checks before returning the plate, description and photo path to the
 * caller.
 */
package com.ixdarel.paizhao.vechile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.HttpResponseHandler;
import com.ixdarel.android.frame.utils.ImageProvider;
import com.ixdarel.android.frame.utils.PhotoUtils;
import com.ixdarel.android.frame.utils.TitleBar;
import com.ixdarel.android.frame.utils.UploadFileProvider;
import com.ixdarel.paizhao.LicensePlateSelectorDialog;
import com.ixdarel.paizhao.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;

/**
 * Most state lives in fields shared by the click handler, watchers, upload callbacks and back
 * handlers, so the order in which they run decides which plate, message and url get sent.
 */
public class VechilePhotoActivity extends SubscriberActivity {
	private static final String TAG = "VechilePhotoActivity";
	private HttpPublisher mHttpPublisher = new HttpPublisher();
	/**
	 * 拍照返回 code.
	 */
	private static final int TAKE_PHOTO = 0;
	/**
	 * 从相册中选中图片
	 */
	private static final int CHOOSE_PHOTO = 1;
	/**
	 * 读取传入参数时的默认值
	 */
	private int SELECTPATH = 4;
	/**
	 * 是否已获取新照片
	 */
	private boolean isGetPhoto = false;
	/**
	 * 图片是否为网络图片
	 */
	private boolean isNetWorkPhoto = false;
	/**
	 * 头标题栏
	 */
	private TitleBar mTitleBar;
	/**
	 * 照片 Title
	 */
	private String photoTitle;
	/**
	 * 标题栏的View
	 */
	private View titleBar;
	private VechileGrid vechileGrid;
	private String pic;
	/**
	 * 系统拍照后，图片保存路径
	 */
	private String newPhotoPath;
	/**
	 * Read once when the class loads; initSavePath builds every camera target directory under it.
	 */
	public static final String PATH = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * 车牌号码输入框中的号码部分
	 */
	private String newcarnum;
	/**
	 * 车牌
	 */
	private String plate;
	private String photo;
	/**
	 * 图片的URL地址
	 */
	private String url;
	/**
	 * Plate given at launch, returned unchanged when the user discards edits in back().
	 */
	private String finalPlate;

	/**
	 * Path or URL of the picture currently shown; a camera or gallery result replaces it, and the
	 * back handlers reset it to finalPath.
	 */
	private String recogPicPath;

	/**
	 * Description sent as "comments" in the update request for slot 0.
	 */
	private String message;
	/**
	 * 位置
	 */
	private int position;
	/**
	 * ID
	 */
	private int plistId;
	private Button btnuploadingphoto1;
	/**
	 * 描述输入框
	 */
	private EditText etcar1;
	/**
	 * 返回键
	 */
	private View mBackButton;
	/**
	 * 车牌前缀(省份和字母)
	 */
	private String city;
	/**
	 * 车牌号码部分
	 */
	private String shuzi;
	private String finalMessage;
	/**
	 * Photo path given at launch, returned when the slot still shows a local file.
	 */
	private String finalPath;
	/**
	 * Created on the first tap on the prefix and reused afterwards.
	 */
	private LicensePlateSelectorDialog plate_dialog;
	
	TextView tv_voiture_plate_prefix1;
	EditText et_voiture_plate_suffix1;
	
	/**
	 * Rebuilt on every tap on the picture, so no listener from an earlier dialog remains.
	 */
	AlertDialog.Builder  builder ;
	/**
	 * 系統相機的高清圖片代碼
	 */
	private final int SYSTEM_RESULT_CODE = 2;
	private TextView titlebar_next_button;
	private String number;
	private String province;
	/**
	 * 车牌、描述或图片发生改变且尚未保存时为true
	 */
	private boolean changes = false;
	/**
	 * 是否已选取新图片
	 */
	private boolean isChanges  = false;
	/**
	 * 车牌前缀选择框的文本
	 */
	private String ne;

	
	
	/**
	 * Creates the directory with mkdirs, then stores the target file name in newPhotoPath; with
	 * plate "湘A88888" and position 0 this gives PATH/ixdarel/湘A88888/0/<millis>.jpg.
	 */
	protected void initSavePath() {
		Environment.getExternalStorageState();
		
		// Photos are stored as PATH/ixdarel/<plate>/<position>/<millis>.jpg, using the plate value
		// current at the call.
		String sdDir = PATH + "/ixdarel/";
		long datetime =System.currentTimeMillis();
		// 获得存储卡的路径
		String pontsCarName_path = sdDir + plate + "/" + position;
		File destDir = new File(pontsCarName_path);
		if (!destDir.exists()) {
			//如果该文件不存在，则创建一个。
			destDir.mkdirs();
		}
			// A fresh millisecond timestamp on each call keeps a new shot from overwriting an
			// earlier one in the same slot.
			newPhotoPath = pontsCarName_path + "/" + datetime + ".jpg";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target so onActivityResult, after the screen is recreated, looks for
		// the file the camera actually wrote.
		outState.putString("newPhotoPath", newPhotoPath);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	protected void onClick(View v) {
		// The next-button case reads titlebar_next_button, which is assigned when the watchers,
		// the prefix dialog or onActivityResult attach its click listener.
		switch (v.getId()) {
		
        case R.id.ivcarnum1:// 拍照
			
			//弹出选择对话框
			builder = new AlertDialog.Builder(this); 
			builder.setNegativeButton("取消", null);             //添加取消按钮.
			// which is the index in the item array: 0 starts the camera, 1 the gallery picker.
			builder.setItems(new String[] { "拍照", "从图库中选择" }, new DialogInterface.OnClickListener() // 创建选项列表,并设置按钮事件.
					{
						TextView titlebar_next_button = (TextView) findViewById(R.id.titlebar_next_button);

						public void onClick(DialogInterface dialog, int which)    //onClick默认为DialogInterface.OnClickListener()中的属性.
						{
							switch (which)   //这里参数which中，表示你选中了数组中的哪一项。
							{
							case 0:
								
								Intent sysCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Must run before the Intent is built so EXTRA_OUTPUT names a new
								// timestamped file; onActivityResult later looks for that same
								// newPhotoPath.
								initSavePath();
								sysCameraIntent
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														newPhotoPath)));
								startActivityForResult(sysCameraIntent,
										SYSTEM_RESULT_CODE);
								break;

							case 1:// 从图库中选择
								Intent openAlbumIntent = new Intent(
										Intent.ACTION_GET_CONTENT);
								// Restricts the picker to images; the result comes back under
								// CHOOSE_PHOTO as a content Uri.
								openAlbumIntent.setType("image/*");
								startActivityForResult(openAlbumIntent,
										CHOOSE_PHOTO);
								break;
							}
						}
					});
			builder.create().show();  //created()创建，show()展示.
			break;

                   case R.id.tv_voiture_plate_prefix1://城市选择器
			selectLicensePlage();
			break;
		case R.id.titlebar_back_button:// 返回键
			
			back();
			break;

		case R.id.titlebar_next_button:
			// With record id 0 there is no row to update: the picture is only uploaded, and the
			// button is disabled until a new picture re-enables it.
			if (plistId == 0) {
				uploadingphotos();
				titlebar_next_button.setEnabled(false);
				break;
			}
			// Slot 0 re-reads the plate from the inputs; a suffix of fewer than 5 characters, e.g.
			// "8888", stops here with a toast and leaves the button enabled.
			if (position == 0) {
				//获取车牌号传入正确格式下
				newcarnum = et_voiture_plate_suffix1.getText().toString();
				ne = tv_voiture_plate_prefix1.getText().toString();
				if (newcarnum.length() < 5) {
					toastMsg("请输入正确位数的车牌号,如(湘A 88888)");
					break;
				}
				plate = ne+newcarnum;
				message = etcar1.getText().toString();
			}

			// If recogPicPath is not an existing file (still the network URL), uploadFile skips
			// the upload and may send only the plate and description update.
			uploadFile(recogPicPath);
			titlebar_next_button.setEnabled(false);
			// Cleared only after uploadFile returns, because its no-file branch reads changes
			// synchronously to decide whether to send the update.
			changes = false;
			break;
		}
	}

	
	/**
	 * Builds the plate from the prefix text and suffix input with no length check, unlike the
	 * record branch in onClick.
	 */
	private void uploadingphotos() {
		//车牌号问题
		if (position == 0) {
			//获取车牌
			city = tv_voiture_plate_prefix1.getText().toString();
			et_voiture_plate_suffix1 = (EditText) findViewById(R.id.et_voiture_plate_suffix1);
			shuzi = et_voiture_plate_suffix1.getText().toString();
			plate = city + shuzi;
			//获取描述
			EditText etcar1 = (EditText) findViewById(R.id.etcar1);
			message = etcar1.getText().toString();
		}

		uploadFile(recogPicPath);
	}
	
	/**
	 * 
	 * 修改其中一张照片
	 */
	public void UpdateCarMethod() {
		// Sends one form field, "param", holding JSON; with record id 12 and slot 0 it is
		// {"imgUrl":url,"id":"12","no":"0","comments":message,"plate":plate}, and slot 0 alone
		// carries comments and plate.
		Map<String, String> map = new HashMap<String, String>();
		JSONObject paramJson = new JSONObject();
		paramJson.put("imgUrl", url);
		paramJson.put("id", plistId+"");// 表id
		paramJson.put("no", position+"");// 位置

		if (position == 0) {
			paramJson.put("comments", message);
			paramJson.put("plate", plate); // 车牌号
		}
		map.put("param", paramJson.toJSONString());

		HttpMethod method = new HttpMethod(
				"http://test.service.example/interface/devicess.do?reqCode=updateOneimage",
				map);

		// The reply is published under "updatesingle" and handled by UpdateResult.
		mHttpPublisher.sendRequest(method, "updatesingle");
	}

	@Subscriber(tag = "updatesingle")
	private void UpdateResult(HttpMethod method) {
		
		// Only errCode "0" counts as success; any other value, including a missing one, is shown
		// after the failure text.
		String error = method.data().getString("errCode");
		if ("0".equals(error)) {
			toastMsg("更新成功!");
		} else {
			toastMsg("更新失败!" + error);
		}
	}

	
	/**
          * 上传文件    对应单张拍照上传
	 */
	private void uploadFile(String path) {
		// An existing file is decoded and uploaded; any other path is treated as an already
		// published URL.
		File mfile = new File(path);
		if(mfile.exists()){
			//文件存在
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// The decoder rounds 24 down to a power of two, 16, so a 4800x3600 photo is uploaded
			// as 300x225.
			options.inSampleSize = 24;
			
			Bitmap bitmap = BitmapFactory.decodeFile(path,options);
			if (bitmap != null) {
				UploadFileProvider.uploadFile(this, 0, bitmap,
						new HttpResponseHandler() {
							@Override
							public void failed(int err, String reason) {
								toastMsg("上传文件失败！", reason);
							}

							@Override
							public void complete(JSONObject data) {
								System.out.println("图片地址:"
										+ data.toJSONString());
								// Only the first entry of "files" is used; a missing or empty
								// array ends the callback with no toast and leaves changes set.
								JSONArray jsonArray = data.getJSONArray("files");
								if (jsonArray != null && jsonArray.size() > 0) {
									JSONObject obj = jsonArray.getJSONObject(0);
									url = obj.getString("url");
									if (TextUtils.isEmpty(url)) {
										toastMsg("上传图片失败！");
									} else {
										toastMsg("上传图片成功！");
										//如果下标对应的数据库存在数据(业务需求)，则进行更新数据操作
										 if(plistId != 0){
											UpdateCarMethod();
										}
										//数据更新完毕之后，则表示用户的操作已完成在这里改变，不余方法中改变以防混淆
										 changes = false;
									}
								}
							}
						});
			} else {
				toastMsg("获取图片失败！");
			}
		}else{
			//对于不存在图片的地址，则判断是否进行车牌号和描述的改变来进行数据的改变
			url=path;
			// Sends the update only after an unsaved edit and when newcarnum, the suffix last read
			// by the plate watcher or onClick, has at least 5 characters.
			if(changes == true && newcarnum.length()>=5){
				UpdateCarMethod();
				System.out.println("和价格价格和户口就回家客户");
			}
		}
	}

	/**
	 * 物理键的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 acts only on the first event of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			// A network photo returns the uploaded or launch URL in url; otherwise the launch path
			// is returned, not a newly taken local picture.
			if(isNetWorkPhoto==true && !TextUtils.isEmpty(url)){
				intent.putExtra("photoPath", url);
			}else{
				recogPicPath = finalPath;
				intent.putExtra("photoPath", recogPicPath);
			}
			intent.putExtra("photoIndex", position);
			// Plate and description come from the fields as last stored, not re-read from the
			// inputs.
			intent.putExtra("plate",plate);
			intent.putExtra("describe",message);
			// The result code is RESULT_CANCELED, so the caller has to read the extras whatever
			// the code.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		// The superclass still gets the key event after finish() has been called.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 头部返回键
	 */
	@Override
	protected void back() {
		//网络图片并且点击修改了车牌号或者是描述，就会出现提示框提示用户进行存在变更但未进行保存。
		if(plistId !=0 && isNetWorkPhoto == true && changes == true){
			// The confirm dialog appears only when a record exists, the photo was loaded as a
			// network image and an edit is unsaved.
			String a1= "确定"; //第一个按钮
			String a2 = "取消"; //第二个按钮
			AlertDialog.Builder  builder = new AlertDialog.Builder(VechilePhotoActivity.this);
			builder.setMessage("你对车辆信息进行了更改,还未进行保存,你确定舍弃更改吗?");  //要显示的信息
            // Cancel only shows a reminder and keeps the screen open.
            builder.setNegativeButton(a2, new DialogInterface.OnClickListener()  //第二个按钮.
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                	  Toast.makeText(getApplicationContext(), "您对车辆信息进行了更改,请点击上传,完成对车辆信息的变更", Toast.LENGTH_LONG).show();
                     
                }
            });
            builder.setPositiveButton(a1, new DialogInterface.OnClickListener() //第一个按钮.
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
    				tv_voiture_plate_prefix1 = (TextView) findViewById(R.id.tv_voiture_plate_prefix1);
    				province = tv_voiture_plate_prefix1.getText().toString();
    				et_voiture_plate_suffix1 = (EditText) findViewById(R.id.et_voiture_plate_suffix1);
    				number = et_voiture_plate_suffix1.getText().toString();
    				plate = province+number;
    				etcar1 = (EditText) findViewById(R.id.etcar1);
    				message = etcar1.getText().toString();
    				Intent intent = new Intent();
    				if(isNetWorkPhoto==true && !TextUtils.isEmpty(url)){
    					intent.putExtra("photoPath", url);
    				}else{
    					recogPicPath = finalPath;
    					intent.putExtra("photoPath", recogPicPath);
    				}
    				intent.putExtra("photoIndex", position);
    				// The plate and description just read from the inputs are replaced by
    				// finalPlate and finalMessage, the ones the screen opened with, before being
    				// returned.
    				plate = finalPlate;
    				intent.putExtra("plate",plate);
    				message = finalMessage;
    				intent.putExtra("describe",message);
    				setResult(RESULT_CANCELED, intent);
    				finish();
                }
            });
            builder.create().show();
		}else{
			//没有未保存的变更时，直接将当前的车牌和描述返回。
			tv_voiture_plate_prefix1 = (TextView) findViewById(R.id.tv_voiture_plate_prefix1);
			province = tv_voiture_plate_prefix1.getText().toString();
			et_voiture_plate_suffix1 = (EditText) findViewById(R.id.et_voiture_plate_suffix1);
			number = et_voiture_plate_suffix1.getText().toString();
			   // For slot 0 a suffix shorter than 5 characters keeps the screen open; otherwise
			   // the inputs are read and returned with RESULT_CANCELED.
			   if( position == 0 && number.length() < 5){
				   toastMsg("请输入正确位数的车牌号,如(湘A 88888)");
			   }else{
			   plate = province+number;		   etcar1 = (EditText) findViewById(R.id.etcar1);
			message = etcar1.getText().toString();
			Intent intent = new Intent();
			if(isNetWorkPhoto==true && !TextUtils.isEmpty(url)){
				intent.putExtra("photoPath", url);
			}else{
				recogPicPath = finalPath;
				intent.putExtra("photoPath", recogPicPath);
			}
			intent.putExtra("photoIndex", position);
			intent.putExtra("plate",plate);
			intent.putExtra("describe", message);
			setResult(RESULT_CANCELED, intent);
			finish();
			   }
			
		}
	}

	/**
	 * Receives a VechileGrid posted on the event bus, with no tag, and keeps it in vechileGrid.
	 */
	@Subscriber
	public void setVechileGridFinish(VechileGrid data) {
		vechileGrid = data;
	}

	/**
	 * Returns null when the file cannot be opened, since the IOException is caught and logged, or
	 * when decoding fails.
	 */
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bm = null;
		// try-with-resources closes the stream whether decoding succeeds or not.
		try (FileInputStream f = new FileInputStream(url)) {
			//按照等比例缩放图片, 宽和高缩小八倍
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			bm = BitmapFactory.decodeStream(new BufferedInputStream(f),null,options);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Get local bitmap err", e);
		}
		return bm;
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		// initSavePath runs before the saved path is restored, so a saved newPhotoPath overrides
		// the fresh one.
		setContentView(R.layout.activity_showcarnum1);
		//文件地址
		initSavePath();
		// A camera started before the screen was recreated writes to the path kept then.
		if (savedInstanceState != null) {
			newPhotoPath = savedInstanceState.getString("newPhotoPath");
		}

		// Must precede any request, because UpdateCarMethod sends through this publisher.
		mHttpPublisher.initialize(this);
		// 头部
		mTitleBar = new TitleBar(this);
		mTitleBar.showBackButton(true);//显示左上方的返回键
		
		
		// The next button is labelled here, but it stays hidden until a watcher, the prefix dialog
		// or a new picture calls showNextButton(true).
		TextView titleNextButton = (TextView) findViewById(R.id.titlebar_next_button);
		titleNextButton.setText(R.string.shangchuan);

		// 设置Back键的点击事件
		addClickListener(mTitleBar.getBackButton());

		Intent intent = getIntent();
		// 获取传递而来的图片位置
		recogPicPath = intent.getStringExtra("photopath");
		// Kept so the back handlers can return the launch path even after a new picture replaced
		// recogPicPath; photopath must be present, since new File(null) further down throws.
		finalPath = recogPicPath;
		// 获取传递而来的车牌位置
		position = intent.getIntExtra("WEIZHI", SELECTPATH);
		// 获取启动Activity传值的值，
		photoTitle = intent.getStringExtra("title");

		//获取表ID判断是否进行数据库的存储如果为0的话证明无ID点击跳入照相界面后该怎么逻辑怎么走。
		plistId = intent.getIntExtra("LISTID", SELECTPATH);
		mTitleBar.setTitle(photoTitle);
		
		// position and plistId fall back to SELECTPATH (4) when their extras are missing, so only
		// an explicit WEIZHI of 0 shows the plate and description. The watchers are attached after
		// the fields are filled, so the initial text does not count as an edit.
		if(position == 0){
		findViewById(R.id.linear).setVisibility(View.VISIBLE);
		findViewById(R.id.linear2).setVisibility(View.VISIBLE);
		
		// CARNUM needs at least seven characters: "湘A88888" splits into prefix "湘A" (0–2) and
		// suffix "88888" (2–7); a shorter value makes substring throw.
		plate = intent.getStringExtra("CARNUM");
		// 车牌前缀
		city = plate.substring(0, 2);
		//车牌数字
		shuzi = plate.substring(2, 7);
		// 图标本身旁边的描述
		message = intent.getStringExtra("MIAOSHU");
		// What discarding the changes hands back.
		finalPlate = plate;
		finalMessage = message;
		
		//选择弹出框
		tv_voiture_plate_prefix1 = (TextView) addClickListener(R.id.tv_voiture_plate_prefix1);
		
		//设置车牌前缀
		tv_voiture_plate_prefix1.setText(city);
		//车牌输入框
		et_voiture_plate_suffix1 = (EditText) findViewById(R.id.et_voiture_plate_suffix1);
		//车牌号码赋值
		et_voiture_plate_suffix1.setText(shuzi);
		//车牌号码值改变后监听事件
		et_voiture_plate_suffix1.addTextChangedListener(mTextWatcher1);
		
			
		//描述输入框
		etcar1 = (EditText) findViewById(R.id.etcar1);
		//描述输入框赋值
		etcar1.setText(message);
		//描述改变监事件
		etcar1.addTextChangedListener(mTextWatcher2);
		}

		// 单张拍照的相机按钮
		ImageView ivcarnum = (ImageView) addClickListener(R.id.ivcarnum1);
		// Whether a local file exists here fixes isNetWorkPhoto; no other code in this class
		// changes it, and it decides whether edits may be saved.
		File mFile = new File(recogPicPath);
		if(mFile.exists()){
			// 加载本地图片
			Bitmap bitmap = getLocalBitmap(recogPicPath);
			
			ivcarnum.setImageBitmap(bitmap);
			isNetWorkPhoto = false;
		}else{
			//本地文件不存在，按网络图片加载
			ImageProvider.getInstance().loadImage(ivcarnum, recogPicPath);
			isNetWorkPhoto = true;
		}

	}

	/**
	 * 车牌号值变化监听效应
	 */
	TextWatcher mTextWatcher1 = new TextWatcher() {
		// Holds the latest text; nothing in this class reads it.
		private CharSequence temp; // 当前文本

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Compares the suffix with characters 2–7 of plate. Only a changed suffix on a network
		// photo with a record shows the button and marks the change.
		@Override
		public void afterTextChanged(Editable s) {
			
			//原有车牌的号码部分; a plate stored shorter than seven characters gives all it has
			String str1=plate.substring(2, Math.min(7, plate.length()));
			//获取文本框的车牌
			newcarnum = et_voiture_plate_suffix1.getText().toString();
			// Typing the original suffix back hides the button but does not clear changes.
			if(str1.equals(newcarnum)){
				mTitleBar.showNextButton(false);
			}else{
				 if(isNetWorkPhoto == true && plistId !=0){
					//车牌号发生改变而且是网络图片的话则在标题栏进行数据的存储
						mTitleBar.showNextButton(true);
						changes = true;
						titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
					}else if(plistId==0){
						mTitleBar.showNextButton(false);
					}else{
						mTitleBar.showNextButton(false);
					}
				}
		}
	};
	
	
	
	/**
	 * 描述值变化监听效应
	 */
	TextWatcher mTextWatcher2 = new TextWatcher() {
		// Holds the latest text; nothing in this class reads it.
		private CharSequence temp; // 当前文本

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Compares against message, which onClick and the back handlers overwrite, so "unchanged"
		// means equal to the last stored description.
		@Override
		public void afterTextChanged(Editable s) {
			//如果描述没有发生改变则恢复原样
			if(message.equals(etcar1.getText().toString())){
				mTitleBar.showNextButton(false);
			}else{
				 // Same rule as the plate watcher: only a network photo with an existing record
				 // enables saving.
				 if(isNetWorkPhoto == true  && plistId !=0){
					//描述发生改变而且是网络图片的话则在标题栏进行数据的存储
						mTitleBar.showNextButton(true);
						changes = true;
						titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
					}else if(plistId == 0){
						mTitleBar.showNextButton(false);
					}else{
						mTitleBar.showNextButton(false);
					}
			}
		}
	};

	/**
	 * 照片返回逻辑处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera branch also runs after recreation, because newPhotoPath was restored from the
		// saved state.
		super.onActivityResult(requestCode, resultCode, data);
		// 系统相机拍照返回
		if (SYSTEM_RESULT_CODE == requestCode && resultCode == RESULT_OK) {
			// 获取拍照或者图库选择图片的控件
			ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum1);
			File mFile = new File(newPhotoPath);
			// A cancelled shot or a missing file leaves the shown picture and every flag
			// unchanged.
			if(mFile.exists()){
				recogPicPath = newPhotoPath;
				//压缩后再显示
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				// Quarter size for display: 4000x3000 decodes to 1000x750.
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath,options);
				ivcarnum.setImageBitmap(bitmap);
				// isGetPhoto and isNetWorkPhoto decide below whether the upload button is shown.
				isGetPhoto = true;
				changes = true;
				titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
				if(plistId == 0){
					changes = true;
					titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
				}
				isChanges = true;
				// Re-enables the button that onClick disabled after an earlier upload;
				// titlebar_next_button was assigned just above.
				titlebar_next_button.setEnabled(true);
				
			}
		
		} else if (CHOOSE_PHOTO == requestCode && resultCode == RESULT_OK) {
			
			// 获取拍照或者图库选择图片的控件
			ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum1);
			// The gallery returns a content Uri; PhotoUtils turns it into a file path, which may
			// be null.
			Uri selectedImage = data.getData();
			newPhotoPath = PhotoUtils.getImageAbsolutePath(this, selectedImage);
			// A pick that gives no file path counts as a missing file.
			File mFile = newPhotoPath == null ? null : new File(newPhotoPath);
			if (mFile != null && mFile.exists()) {
				recogPicPath = newPhotoPath;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath,options);
				ivcarnum.setImageBitmap(bitmap);
				isGetPhoto = true;
				changes = true;
				titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
				if(plistId == 0){
					changes = true;
					titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
				}
				isChanges = true;
				titlebar_next_button.setEnabled(true);
			}else{
				// Clearing isGetPhoto keeps the button hidden below after a failed pick.
				isGetPhoto = false;
				Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_LONG).show();
			}
		
		
		}
		//从相册或者相机获取图片数据后，如果是网络图片则显示上传按钮
		if(isGetPhoto == true  && isNetWorkPhoto==true){
			// For a local photo the button is only enabled above and not made visible here.
			mTitleBar.showNextButton(true);
			titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
		}
	}

	/**
	 * 选择车牌
	 */
	private void selectLicensePlage() {
			// The dialog and its listener are built once; later taps only show it again.
			if (null == plate_dialog) {
				plate_dialog = new LicensePlateSelectorDialog(this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only OK copies the chosen prefix; both OK and Cancel dismiss the
								// dialog and then compare the prefix with plate's first two
								// characters.
								if (v.getId() == R.id.button_ok) {
									tv_voiture_plate_prefix1.setText(plate_dialog.getLicensePlate());
								}
								//在选择车牌号的对话框点取消或者确定按钮后出发的事件用在车牌号的判断
								plate_dialog.dismiss();
								String oldplate = plate.substring(0,2);
								ne = tv_voiture_plate_prefix1.getText().toString();
								if(oldplate.equals(ne)){
									mTitleBar.showNextButton(false);
								}else{
								 if(isNetWorkPhoto == true  && plistId !=0){
										//车牌号发生改变而且是网络图片的话则在标题栏进行数据的存储
										mTitleBar.showNextButton(true);
										titlebar_next_button = (TextView)addClickListener(R.id.titlebar_next_button);
										changes = true;
									}else if(plistId == 0 ){
										mTitleBar.showNextButton(false);
									}else{
										mTitleBar.showNextButton(false);
									}
								}
							}
						});
			// This local plate hides the field; it reads the shown prefix, whose first two
			// characters preselect the dialog, so the prefix needs at least two characters.
			String plate = tv_voiture_plate_prefix1.getText().toString();
			if (null != plate) {
				plate_dialog.setPlateAddress(plate.charAt(0)+"");
				plate_dialog.setPlateChar(plate.charAt(1)+"");
				
			}
		}
		// The isShowing check keeps a second tap from showing a dialog that is already open.
		if (!plate_dialog.isShowing()) {
			plate_dialog.show();
		}
	}
}
