/*
 * Lets the user enter a licence plate and a car photo, and shows or hides an upload button whose
 * click only opens a "上传成功!" dialog. The plate prefix comes from a selector dialog that is built
 * once, the plate suffix and a second field are watched as the user types, and the photo comes
 * from the camera or a gallery picker started for a result. The text watchers, the prefix dialog
 * and the photo results all change the same tvUploading view, so whichever acted last decides
 * whether it is visible and which listener it carries.
 */
package com.ixdarel.paizhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

@SuppressWarnings("unused")
public class CarSelectActivity extends Activity implements View.OnClickListener {
	
	/**
	 * These two values are both request codes and item indexes in the photo chooser, so they must
	 * stay 0 and 1.
	 */
	private static final int TAKE_PHOTO = 0;
	private static final int CHOOSE_PHOTO = 1;
	//车牌选择对话框
	private LicensePlateSelectorDialog plate_dialog;
	//车牌前缀
	TextView tv_voiture_plate_prefix1;
	/**
	 * Every dialog on this screen reassigns this field, so it only ever holds the most recent
	 * builder.
	 */
	AlertDialog.Builder  builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		setContentView(R.layout.activity_showcarnum1);//加载布局layout下面的activity_showcarnum1.xml文件

		// 标题栏左侧图片iv_actionbar_left 和 标题 tv_actionbar_title 的代码
		ImageView iv_actionbar_left = (ImageView) findViewById(R.id.iv_actionbar_left);
		iv_actionbar_left.setVisibility(View.VISIBLE);
		iv_actionbar_left.setOnClickListener(this);
		
		TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		tv_actionbar_title.setText(R.string.carnum);
		
		ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum1);//点击拍照或从图库选择车辆照片
		ivcarnum.setOnClickListener(this);
		
		//找到车牌号的第一个TextView
		tv_voiture_plate_prefix1 = (TextView) findViewById(R.id.tv_voiture_plate_prefix1);
		tv_voiture_plate_prefix1.setOnClickListener(this);
		EditText et_voiture_plate_suffix1 = (EditText) findViewById(R.id.et_voiture_plate_suffix1);
		// The text is set before the watcher is added, so this preset value does not fire
		// afterTextChanged.
		et_voiture_plate_suffix1.setText("46544");
		et_voiture_plate_suffix1.addTextChangedListener(mTextWatcher);
		
		EditText etcar = (EditText) findViewById(R.id.etcar1);
		etcar.addTextChangedListener(mTextWatcher1);
		
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {

		// The last text passed to onTextChanged; afterTextChanged reads it, because onTextChanged
		// runs first for every edit.
		private CharSequence temp; // CharSequence其实就是string，只是为了适合各种不同类型的字符序列

		// 此处为得到更改的字符串
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		// 为改变前的字符串
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		
		@Override
		//此处为改变完后的的字符串
		public void afterTextChanged(Editable s) {
			EditText et_voiture_plate_suffix1 = (EditText) findViewById(R.id.et_voiture_plate_suffix1);
			String  sssString="46544656";
			String suff = et_voiture_plate_suffix1.getText().toString();
			// The expected suffix hides the button; any other non-empty text shows it and empty
			// text hides it.
			if (sssString.equals(suff)) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.GONE);
			}else {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				tvUploading.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder = new AlertDialog.Builder(CarSelectActivity.this);
						builder.setTitle("上传成功!");
						builder.create().show();
						builder.create().show();
					}
				});
			}
			// Taken together, the two checks leave the button hidden when the suffix is 46544656
			// or the text is empty. Otherwise the button is visible, and its listener shows one
			// dialog, because this setOnClickListener replaces the one set above.
			if (temp.length() > 0 && !sssString.equals(suff)) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				tvUploading.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder = new AlertDialog.Builder(CarSelectActivity.this);
						builder.setTitle("上传成功!");
						builder.create().show();
					}
				});
			}else if (temp.length() <= 0) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Watches etcar1: any text shows the upload button and empty text hides it. It never checks
	 * the plate suffix, so the last edit in either field decides whether the button is visible.
	 */
	TextWatcher mTextWatcher1 = new TextWatcher() {

		private CharSequence temp; // CharSequence其实就是string，只是为了适合各种不同类型的字符序列
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
		
		@Override
		//此处为改变完后的的字符串
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				tvUploading.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder = new AlertDialog.Builder(CarSelectActivity.this);
						builder.setTitle("上传成功!");
						builder.create().show();
					}
				});
			}else if (temp.length() <= 0) {
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.GONE);
			}
		}
	};

	

	//拍照或从图库选择返回后
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A photo taken (RESULT_OK; with EXTRA_OUTPUT the camera sends no intent) or a picked result
		// swaps in the huanche drawable, not the photo itself.
		if (requestCode == TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum1);
				ivcarnum.setImageResource(R.drawable.huanche);
				
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				// Points the button back at this activity's onClick, replacing any listener a text
				// watcher set; the tvUploading case there shows the same dialog.
				tvUploading.setOnClickListener(this);
			}
		}
		if (requestCode == CHOOSE_PHOTO) {
			// The gallery result must also carry an intent; a camera result is accepted on
			// RESULT_OK alone.
			if (resultCode == RESULT_OK && intent != null) {
				ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum1);
				ivcarnum.setImageResource(R.drawable.huanche);
				
				TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
				tvUploading.setVisibility(View.VISIBLE);
				tvUploading.setOnClickListener(this);
			}
		}
	}
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.tvUploading:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("上传成功!");
			builder.create().show();
			break;
		case R.id.ivcarnum1:
			builder = new AlertDialog.Builder(this);  
	        builder.setNegativeButton("取消", null);  
	        builder.setItems(new String[] { "拍照", "从图库中选择" },  
	                new DialogInterface.OnClickListener() {  
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                        // The tapped item's index is used directly as the case value: item 0
	                        // is TAKE_PHOTO and item 1 is CHOOSE_PHOTO. Reordering the items or
	                        // changing the constants breaks both this switch and onActivityResult.
	                        switch (which) {  
	                        case TAKE_PHOTO:  
	                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//创建拍照的意图
	                            // Every capture goes to the same image.jpg at the root of external
	                            // storage, so each new photo replaces the last one.
	                            Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
	                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
	                            startActivityForResult(openCameraIntent, TAKE_PHOTO);//启动拍照  
	                            break;  
	                        case CHOOSE_PHOTO:  
	                            Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);  
	                            openAlbumIntent.setType("image/*");//筛选图片类型  
	                            startActivityForResult(openAlbumIntent, CHOOSE_PHOTO);//启动获取图片页面，得到图片值  
	                            break;  
	                        default:  
	                            break;  
	                        }  
	                    }  
	                });  
	        builder.create().show(); 
			break;
		case R.id.iv_actionbar_left:
			// Opens ShowActivity on top of this screen and does not finish this one.
			intent = new Intent(this, ShowActivity.class);
			startActivity(intent);
		    break;
		case R.id.tv_voiture_plate_prefix1:
			selectLicensePlage();
			break;
		default:
			break;
		}
	}//点击事件结束
	//车牌号
	@SuppressWarnings("deprecation")
	private void selectLicensePlage() {
		// The dialog is built and seeded only on the first tap; later taps reuse it together with
		// its current selection.
		if (plate_dialog == null) {
			plate_dialog = new LicensePlateSelectorDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any click the dialog reports dismisses it, but only button_ok copies the
					// chosen plate into the prefix.
					if (v.getId() == R.id.button_ok) {
						tv_voiture_plate_prefix1.setText(plate_dialog.getLicensePlate());
						String shenfen = tv_voiture_plate_prefix1.getText().toString();
						String shengyu = "湘A";
						// The prefix 湘A hides the upload button. Any other prefix shows it with a
						// listener that opens the dialog and then hides the button again.
						if (shenfen.equals(shengyu)) {
							TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
							tvUploading.setVisibility(View.GONE);
						}else {
						TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
						tvUploading.setVisibility(View.VISIBLE);
						tvUploading.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder = new AlertDialog.Builder(CarSelectActivity.this);
								builder.setTitle("上传成功!");
								builder.create().show();
								TextView tvUploading = (TextView) findViewById(R.id.tvUploading);
								tvUploading.setVisibility(View.GONE);
							}
						});
						}
					}
					plate_dialog.dismiss();
				}
			});
			//设置车牌
			String plate = tv_voiture_plate_prefix1.getText().toString();//取得当前的车牌前缀
			// getText().toString() returns a string here, and charAt(1) needs the prefix to hold
			// at least two characters; for example 湘A seeds the address 湘 and the letter A.
			if (plate != null) {
				plate_dialog.setPlateAddress(plate.charAt(0) + "");
				plate_dialog.setPlateChar(plate.charAt(1) + "");
			}
		}
		// Shows the dialog only when it is not already open, so repeated taps do not show it
		// again.
		if (!plate_dialog.isShowing()) {
			plate_dialog.show();
		}
	}//车牌号方法
}
