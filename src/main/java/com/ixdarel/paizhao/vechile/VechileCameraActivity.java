/*
 * Activity that opens the system camera to take a vehicle photo, then hands the saved file's path
 * to VechileNumActivity. onInit picks an output file and starts the camera; onSaveInstanceState
 * keeps that path across recreation; onActivityResult forwards the path with the slot position and
 * title, or just finishes when the user cancels.
 */
package com.ixdarel.paizhao.vechile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ixdarel.android.frame.subscriber.SubscriberActivity;

import java.io.File;

/**
 * 调用系统相机拍照
 * 
 */
public class VechileCameraActivity extends SubscriberActivity
{
	private static final String TAG = "VechileCameraActivity";
	public static final String PATH = Environment.getExternalStorageDirectory().toString();
	private Uri imageUri;
	public String pic;
	// 请求码
	private final int SYSTEM_RESULT_CODE = 1;
	private int weizhi;
	private String titlename;

	private int position;
	private String imgUrl;
	private String plate;
	private final int RESULT_POSITION =3;
	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	@Override
	protected void onClick(View view)
	{

	}

	@Override
	protected void onInit(Bundle savedInstanceState)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		toastMsg("请您横着拍照");
		// The position arrives under the extra key "1" and falls back to 3 when absent; it is
		// passed on as "location".
		weizhi = getIntent().getIntExtra("1", RESULT_POSITION);
		titlename = getIntent().getStringExtra("title");
		// Recreated while the camera is open: its photo goes to the path kept then, and no second
		// camera is started.
		if (savedInstanceState != null) {
			pic = savedInstanceState.getString("pic");
			return;
		}
		// Photos go to a folder on external storage, created on first use, each file named by the
		// current time in milliseconds plus ".jpg".
		String path = Environment.getExternalStorageDirectory().toString() + "/aaaa";
		// 得到指定位置的文件
		File path1 = new File(path);
		// 注意这里可能会没有文件夹
		if (!path1.exists())
		{
			path1.mkdirs();
		}

		// 指定文件的名字
		File file = new File(path1, System.currentTimeMillis() + ".jpg");
		Uri mOutPutFileUri = Uri.fromFile(file);
		// The path is kept here because the camera writes to the given URI and the result Intent
		// need not carry the image.
		pic = file.getAbsolutePath();
		// 去启动系统相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		startActivityForResult(intent, SYSTEM_RESULT_CODE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pic", pic);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SYSTEM_RESULT_CODE && resultCode == Activity.RESULT_OK)
		{
			Intent intent = new Intent(this, VechileNumActivity.class);
			intent.putExtra("location", weizhi);
			intent.putExtra("recogImagePath", pic);
			intent.putExtra("titles", titlename);
			startActivity(intent);
			// Finishing keeps this camera step off the back stack once the photo has been
			// forwarded.
			finish();
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			finish();
		}

	}
}
