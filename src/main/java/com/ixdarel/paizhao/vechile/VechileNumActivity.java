/*
 * Shows a vehicle photo whose file path arrives in the "recogImagePath" intent extra, and lets the
 * user replace it from the camera or the gallery. The user uploads it through UploadFileProvider,
 * and on back the returned URL is posted on EventBus under BACK_IMAGE_PATH before the screen
 * finishes. recogPicPath always holds the image being shown and uploaded, and isUploading records
 * whether that image has been uploaded. When the "location" extra is 0, plate and description
 * fields appear and back() requires a plate suffix of at least five characters.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.HttpResponseHandler;
import com.ixdarel.android.frame.utils.PhotoUtils;
import com.ixdarel.android.frame.utils.TitleBar;
import com.ixdarel.android.frame.utils.UploadFileProvider;
import com.ixdarel.paizhao.LicensePlateSelectorDialog;
import com.ixdarel.paizhao.R;

import java.io.File;

import org.simple.eventbus.EventBus;

public class VechileNumActivity extends SubscriberActivity {
	private TitleBar mTitleBar;
	private View titleBar;
	/**
	 * Request code for the camera; the gallery uses CHOOSE_PHOTO (1), so onActivityResult can tell
	 * the two results apart.
	 */
	private final int SYSTEM_RESULT_CODE = 2;

	/**
	 * Root of external storage; initSavePath builds camera file paths under it.
	 */
	public static final String PATH = Environment
			.getExternalStorageDirectory().toString();

	public static final String REQUEST_Title = "request title";

	/**
	 * EventBus tag under which back() posts the result JSON, so subscribers must listen on this
	 * same tag.
	 */
	public static final String BACK_IMAGE_PATH = "request image path";
	/**
	 * Also the item indexes of the two entries in showDialogMethod's list, so `which` can be
	 * switched on directly.
	 */
	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;
	private final int BACKADD = 3;
	private AlertDialog.Builder builder;
	private String mMsg;
	private int otherLocationpath;
	/**
	 * recogPicPath starts from the intent extra and is replaced only when a camera or gallery
	 * result points to an existing file.
	 */
	private String recogPicPath, Tukupath;
	private Button btnuploadingphoto;
	/**
	 * Read from the "location" extra and defaulting to RESULT_POSITION (3) when absent; only the
	 * value 0 enables the plate fields, their validation and the plate keys in the result.
	 */
	private int Locationpath;
	private String pic;
	private TextView tv_voiture_plate_prefix;
	private EditText et_voiture_plate_suffix;
	/**
	 * Target file handed to the camera, or the resolved path of a gallery pick; it is saved in
	 * onSaveInstanceState.
	 */
	private String newPhotoPath;
	private String Title;
	private View mBackButton;
	private View mTitleName;
	private int position;
	private final int RESULT_POSITION = 3;

	String chepai;
	String num;
	String plate;
	private LicensePlateSelectorDialog plate_dialog;
	private VechileGrid[] vechileGrid;
	String describe;
	private boolean isGetPhoto = false;
	/**
	 * Set true by a successful upload and reset to false by each new photo; back() uses it to
	 * choose between the confirm dialog and posting the result.
	 */
	private boolean isUploading = false; // 是否已上传图片
	private boolean isChanges = false;// 是否更换过图片
	/**
	 * Server URL of the last successful upload, sent back under the key "recogPicPath".
	 */
	private String imgUrl;
	private String title;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showcarnum);
		// 初始化头部
		mTitleBar=new TitleBar(this);
		mTitleBar.showBackButton(true);
		addClickListener(mTitleBar.getBackButton());
		// addClickListener returns the view and routes its clicks to onClick below.
		tv_voiture_plate_prefix = (TextView) addClickListener(R.id.tv_voiture_plate_prefix);
		final ImageView ivcarnum = (ImageView) addClickListener(R.id.ivcarnum);
		btnuploadingphoto = (Button) addClickListener(R.id.btnuploadingphoto);
		
		Intent intent = getIntent();
		recogPicPath = intent.getStringExtra("recogImagePath");
		// A camera started before the screen was recreated writes to the path kept then.
		if (savedInstanceState != null) {
			newPhotoPath = savedInstanceState.getString("newPhotoPath");
		}
		Locationpath = intent.getIntExtra("location", RESULT_POSITION);
		Title=intent.getStringExtra("titles");
		mTitleBar.setTitle(Title);
		
		// Other Locationpath values leave both sections as the layout defines them.
		if(Locationpath==0){
			findViewById(R.id.ll_plate_number).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_car_details).setVisibility(View.VISIBLE);
		}
		

		final File mFile = new File(recogPicPath);
		if (mFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// Preview decode at a quarter of each side, e.g. a 4000x3000 photo becomes 1000x750,
			// which keeps the bitmap small.
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath, options);
			ivcarnum.setImageBitmap(bitmap);

		} else {
			// A missing file leaves the ImageView as the layout defines it.
			System.out.println("文件不存在");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a camera result arriving after recreation could not find the file it
		// wrote.
		outState.putString("newPhotoPath", newPhotoPath);
	}

	@Override
	protected void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivcarnum:
			showDialogMethod();
			break;
		case R.id.tv_voiture_plate_prefix:
			selectLicensePlage();
			break;
		case R.id.btnuploadingphoto:	
			uploadingphoto();
			break;
		case R.id.titlebar_back_button:
			back();
			break;
		}
	}

	/*
	 * 上传当前图片
	 */
	private void uploadingphoto() {
		// Plate values read here are not sent anywhere; back() reads the fields again before
		// posting.
		if(Locationpath==0){
			chepai = tv_voiture_plate_prefix.getText()
					.toString();
			et_voiture_plate_suffix = (EditText) findViewById(R.id.et_voiture_plate_suffix);
			num = et_voiture_plate_suffix.getText()
					.toString();
			
			// Prefix plus typed suffix, e.g. "湘A" and "88888" give "湘A88888".
			plate = chepai + (num);
			
			EditText etcar = (EditText) findViewById(R.id.etcar);
			describe = etcar.getText().toString();
		}
		File mfile = new File(recogPicPath);

		if (mfile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			// Android rounds a non power-of-two sample size down, so 24 acts as 16; a 4000x3000
			// file uploads as about 250x187. A missing file returns silently.
			options.inSampleSize = 24;
			Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath, options);

			uploadFile(bitmap);
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param bitmap
	 *            文件
	 */
	public void uploadFile(Bitmap bitmap) {
		// A null bitmap means decoding failed, so no request is sent.
		if (bitmap != null) {
			UploadFileProvider.uploadFile(this, 0, bitmap,
					new HttpResponseHandler() {
						@Override
						public void failed(int err, String reason) {
							toastMsg("上传文件失败！", reason);
						}

						@Override
						public void complete(JSONObject data) {
							System.out.println("图片地址:"+data.toJSONString());
							// Only the "url" of the first entry in "files" is used; a missing or
							// empty array leaves all state unchanged and shows no message.
							JSONArray jsonArray = data.getJSONArray("files");
							if (null != jsonArray && jsonArray.size() > 0) {
								String url = jsonArray.getJSONObject(0)
										.getString("url");
								if (!TextUtils.isEmpty(url)) {
									imgUrl = url;
									toastMsg("上传成功");
									isUploading = true;
									// After one successful upload the button stays disabled until
									// a new photo arrives from the camera or the gallery, which
									// re-enables it and marks it not uploaded. So each picked image
									// is uploaded once.
									btnuploadingphoto.setEnabled(false);
									System.out.println(Locationpath);
									System.out.println(url);
								} else {
									toastMsg("上传图片失败！ 请重新拍照或从图库选择");
								}
							}

						}
					});
		} else {
			toastMsg("获取图片失败！");
		}
	}

	/**
	 * 点击返回按钮
	 */
	@Override
	protected void back() {
		// 获取车牌号
		tv_voiture_plate_prefix  = (TextView) findViewById(R.id.tv_voiture_plate_prefix);
		chepai = tv_voiture_plate_prefix.getText().toString();
		et_voiture_plate_suffix = (EditText) findViewById(R.id.et_voiture_plate_suffix);
		num = et_voiture_plate_suffix.getText()
				.toString();
		
		
		// With Locationpath 0, a suffix shorter than five characters keeps the screen open, e.g.
		// "8888" is rejected and "88888" passes.
		if (Locationpath==0&&(num==null||TextUtils.isEmpty(num)||num.length()<5)){
			toastMsg("请输入正确位数的车牌号码,如(湘A 88888)");
		}
		else{
		plate = chepai + (num);
		EditText etcar = (EditText) findViewById(R.id.etcar);
		describe = etcar.getText().toString();
		
		// 判断是否上传
		if (!isUploading) {
			String positiveText = "确定";
			String negativeText = "取消";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你还未进行上传操作,确定返回吗?");
			builder.setPositiveButton(positiveText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton(negativeText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		} else {
			// "plate" and "describe" are added only for Locationpath 0, so subscribers must handle
			// their absence.
			JSONObject data=new JSONObject();
			data.put("recogPicPath", imgUrl);
			data.put("Locationpath", Locationpath);
			if(Locationpath==0){
			data.put("plate", plate);
			data.put("describe", describe);
			}
			
			// Posted before finish() so the result is delivered while this screen still exists.
			EventBus.getDefault().post(data, BACK_IMAGE_PATH);
			finish();
		}
		}

	}

	/**
	 * 选择车牌的前两位
	 */
	private void selectLicensePlage() {
		// Built once and reused; its initial selection comes from the first two characters of the
		// prefix text only at creation.
		if (plate_dialog == null) {
			plate_dialog = new LicensePlateSelectorDialog(this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the OK button copies the selection; any other click just
							// dismisses.
							if (v.getId() == R.id.button_ok) {
								tv_voiture_plate_prefix
										.setText(plate_dialog.getLicensePlate());
							}
							plate_dialog.dismiss();
						}
					});
			String plate = tv_voiture_plate_prefix.getText().toString();
			if (plate != null) {
				plate_dialog.setPlateAddress(String.valueOf(plate.charAt(0)));
				plate_dialog.setPlateChar(String.valueOf(plate.charAt(1)));
			}
		}
		// Guards against showing an already visible dialog again.
		if (!plate_dialog.isShowing()) {
			plate_dialog.show();
		}
	}

	/**
	 * 生成拍照保存路径
	 */
	protected void initSavePath() {
		Environment.getExternalStorageState();

		String sdDirString = PATH + "/ixdarel/";

		long datetime = System.currentTimeMillis();

		// Each shot is saved as a new file named by the current milliseconds under
		// PATH/ixdarel/<plate>/<position>/, so earlier photos are not overwritten.
		String saveDir = sdDirString + plate + "/" + position;

		File destDir = new File(saveDir);
		if (!destDir.exists()) {
			// mkdirs also creates the missing parent folders of the per-plate path.
			destDir.mkdirs();
		}

		// Naming the file by millisecond time gives each shot a distinct file.
		newPhotoPath = saveDir + "/" + datetime + ".jpg";

	}

	/**
	 * 显示从图库选择还是拍照的对话框
	 */
	private void showDialogMethod() {
		// A fresh builder on each tap; the list index picks the camera or the gallery.
		builder = new AlertDialog.Builder(this);
		builder.setNegativeButton("取消", null);
		builder.setItems(new String[] { "拍照", "从图库中选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {

						case TAKE_PHOTO: // 拍照

							Intent sysCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							toastMsg("请您横着拍照");
							// Must run before EXTRA_OUTPUT is set, since the camera URI is built
							// from the newPhotoPath it produces.
							initSavePath();
							sysCameraIntent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											VechileNumActivity.this.newPhotoPath)));
							VechileNumActivity.this
									.startActivityForResult(
											sysCameraIntent,
											SYSTEM_RESULT_CODE);
							break;
						case CHOOSE_PHOTO:
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							openAlbumIntent.setType("image/*");
							startActivityForResult(openAlbumIntent, CHOOSE_PHOTO);
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 获取拍照 或 从图库中得到Uri
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera writes to EXTRA_OUTPUT instead of returning data, so success is judged by the
		// file existing; if it is missing, nothing changes.
		if (SYSTEM_RESULT_CODE == requestCode && resultCode == RESULT_OK) { // 拍照
			ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum);
			File mFile = new File(newPhotoPath);
			if (mFile.exists()) {
				recogPicPath = newPhotoPath;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath, options);
				ivcarnum.setImageBitmap(bitmap);// 将图片刷新到imageView
				isGetPhoto = true;
				isChanges = true;
				// The new photo is not uploaded yet.
				isUploading = false;
				// Re-enables upload, which the last successful upload had disabled.
				btnuploadingphoto.setEnabled(true);
			}
		}

		else if (CHOOSE_PHOTO == requestCode && resultCode == RESULT_OK) { // 图库选择
			ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum);
			// The picked content URI is resolved to a file path by PhotoUtils before it is
			// decoded.
			Uri selectedImage = data.getData();// 获得从图库返回的图片Uri
			newPhotoPath = PhotoUtils.getImageAbsolutePath(this, selectedImage);
			// A pick that gives no file path counts as a missing file.
			File mFile = newPhotoPath == null ? null : new File(newPhotoPath);
			if (mFile != null && mFile.exists()) {
				recogPicPath = newPhotoPath;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath, options);
				ivcarnum.setImageBitmap(bitmap);
				isGetPhoto = true;
				isChanges = true;
				// The new photo is not uploaded yet.
				isUploading = false;
				btnuploadingphoto.setEnabled(true);
			} else {
				// On failure, recogPicPath and the upload state keep their earlier values, so the
				// previous image remains the one to upload.
				Toast.makeText(getApplicationContext(), "文件不存在",
						Toast.LENGTH_LONG).show();
				isGetPhoto = false;
			}

		}
	}

}
