/*
 * Shows one recognised photo, whose path arrives as "recogImagePath", and lets the user replace it
 * by camera or gallery before going back. onCreate decodes the incoming photo at quarter scale and
 * makes it clickable. A click opens a two-item dialog that starts either the camera (request code
 * 2, writing to a timestamped file kept in pic) or a content picker (request code 1).
 * onActivityResult decodes the returned image and records its path in giveAddImagePath. The back
 * arrow finishes with a result holding giveAddImagePath, the last camera path and the slot
 * position taken from the starting intent.
 */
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
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdarel.android.frame.utils.PhotoUtils;

import java.io.File;

public class ShowCarActivity extends Activity implements OnClickListener {
	/**
	 * Slot position used when the starting intent carries no position extra.
	 */
	int WEIZHI = 4;
	int BACKPath = 5;
	int imgposition;
	private Uri imageUri;

	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;
	private String giveAddImagePath;  //定义给Add的路径
	private String recogPicPath; //定义在showCar里面的路径
	public static final String PATH = Environment.getExternalStorageDirectory().toString();
	private String pic; //保存拍照的图片路径
	private final int SYSTEM_RESULT_CODE = 2;
	private final int BACKADD = 3;
	int imgpositionpath;
	private RelativeLayout.LayoutParams layoutParams;
	private String phonePath;
	AlertDialog.Builder builder;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showcar);
		ImageView iv_actionbar_left = (ImageView) findViewById(R.id.iv_actionbar_left);
		iv_actionbar_left.setVisibility(View.VISIBLE);
		iv_actionbar_left.setOnClickListener(this);
		TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		tv_actionbar_title.setText(R.string.carnum);

		Intent intent = getIntent();
		// Must be present, since new File below needs a non-null path.
		recogPicPath=intent.getStringExtra("recogImagePath");
		giveAddImagePath = recogPicPath;
		// Slot position from the caller, defaulting to WEIZHI (4).
		imgposition=intent.getIntExtra("positionpath", WEIZHI);
		// Stores the position back into the starting intent under a second key, which the
		// back-arrow branch reads through getIntent().
		intent.putExtra("imgpositionpath",imgposition);
		ImageView ivcarnum3 = (ImageView) findViewById(R.id.ivcarnum3);
		File mFile=new File(recogPicPath);
		if(mFile.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath, options);
			ivcarnum3.setImageBitmap(bitmap);
		}else{
			System.out.println("文件不存在");
		}
		// Set even when the file is missing, so a replacement photo can still be taken.
		ivcarnum3.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.iv_actionbar_left:
				Intent goBack=new Intent();
				// Reads the position stored in onCreate; e.g. a caller that sent no "positionpath"
				// gets 4 back.
				int imgpath=getIntent().getIntExtra("imgpositionpath",WEIZHI);
				goBack.putExtra("giveAddPath", giveAddImagePath);
				// pic is the last camera output path, or null if the camera was never started; it
				// is sent even when that capture was cancelled.
				goBack.putExtra("chongzhaopath", pic);
				System.out.println("传过去的路径为第一次"+recogPicPath);
				System.out.println("传过去的路径为第二次掉摄像头拍照"+pic);
				goBack.putExtra("giveimgposition", imgpath);
				setResult(RESULT_OK,goBack);
				this.finish();
				break;
			case R.id.ivcarnum3:
				builder = new android.app.AlertDialog.Builder (ShowCarActivity. this);
				builder.setNegativeButton("取消", null );
				builder.setItems(new String[] { "拍照", "从图库中选择" }, new DialogInterface .OnClickListener() {
					public void onClick(DialogInterface dialog, int which ) {
						switch(which) {
							//拍照
							case TAKE_PHOTO:


								Intent sysCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								Environment.getExternalStorageState();

								String sdDirString = PATH+"/wintoneimage";
								// The camera app writes only into a folder that exists.
								new File(sdDirString).mkdirs();

								long datetime = System.currentTimeMillis();
								// The timestamped name keeps each capture distinct, and pic is set
								// before the camera starts so onActivityResult can find the file.
								pic=sdDirString+"/plateid"+datetime+".jpg";
								sysCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
								startActivityForResult(sysCameraIntent, SYSTEM_RESULT_CODE);
								break;
							//从图库选择
							case CHOOSE_PHOTO:
								Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
								openAlbumIntent.setType("image/*");
								startActivityForResult(openAlbumIntent, CHOOSE_PHOTO); //打开相册

								break;
							default:
								break;
						}
					}
				});
				builder.create().show();

				break;
		}

	}
	/**
	 * The camera answer is found through pic rather than data, because the camera writes to
	 * EXTRA_OUTPUT.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SYSTEM_RESULT_CODE == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				ImageView ivcarnum3 = (ImageView) findViewById(R.id.ivcarnum3);
				File mFile=new File(pic);
				// With no file nothing changes, and giveAddImagePath keeps the previous photo.
				if(mFile.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(pic, options);
					ivcarnum3.setImageBitmap(bitmap);
					giveAddImagePath = pic;
				}

			}
		} else if (CHOOSE_PHOTO == requestCode){
			if (resultCode == Activity.RESULT_OK) {
				// Turns the gallery Uri into a file path; an answer that gives none leaves the photo as
				// it was.
				String picturePath = PhotoUtils.getImageAbsolutePath(this, data.getData());

				if (picturePath != null) {
					ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum3);
					// Decoded at full size, unlike the camera branch, which samples by 4.
					ivcarnum.setImageBitmap(BitmapFactory.decodeFile(picturePath));
					giveAddImagePath = picturePath;
				}
			}
		}
	}

};
