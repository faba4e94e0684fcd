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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.android.frame.utils.PhotoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the plate image named by the "recogImagePath" extra, lets the user retake or pick another
 * image and type the plate, then saves one CarNumEntity to ixdarel.txt on the back button and
 * returns RESULT_OK.
 */
public class ShowCarNumActivity extends Activity implements View.OnClickListener
{
	/** 拍照 **/
	private final int SYSTEM_RESULT_CODE = 2;
	private Uri imageUri;
	private static final int TAKE_PHOTO = 0;
	private String giveAddImagePath;
	private String pic;
	/** 图库 **/
	private static final int CHOOSE_PHOTO =1;
	private String phonePath;
	private String recogPicPath;
	AlertDialog.Builder builder;
	public static final String PATH = Environment.getExternalStorageDirectory().toString();
	private String fileNameStr;
	private RelativeLayout.LayoutParams layoutParams;
	private LicensePlateSelectorDialog plate_dialog;
	private TextView tv_voiture_plate_prefix;
	int imgposition;
	private final int BACKADD = 3;
	int WEIZHI = 4;
	private String BackPath;
	int imgpositionpath ;
	int BACKPath =5;
	CarNumEntity carNumEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showcarnum);
		ImageView iv_actionbar_left = (ImageView) findViewById(R.id.iv_actionbar_left);
		iv_actionbar_left.setVisibility(View.VISIBLE);
		iv_actionbar_left.setOnClickListener(this);
		tv_voiture_plate_prefix = (TextView) findViewById(R.id.tv_voiture_plate_prefix);
		tv_voiture_plate_prefix.setOnClickListener(this);
		TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
		tv_actionbar_title.setText(R.string.carnum);
		Intent intent = getIntent();
		recogPicPath = intent.getStringExtra("recogImagePath");
		BackPath = recogPicPath;
		imgposition = intent.getIntExtra("positionpath", WEIZHI);
		intent.putExtra("imgpositionpath", imgposition);
		ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum);
		// 通过路径获取文件对象
		File mFile = new File(recogPicPath);
		// 判断文件对象是否存在
		if (mFile.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;// 图片可被回收
			// Decodes at a quarter of each side, so 1/16 of the pixels: a 4000x3000 photo becomes
			// 1000x750.
			options.inSampleSize = 4;
			// 把文件解码为Bitmap图片
			Bitmap bitmap = BitmapFactory.decodeFile(recogPicPath, options);
			ivcarnum.setImageBitmap(bitmap);
		} else {
			System.out.println("文件不存在");
		}
		ivcarnum.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ivcarnum:
			builder = new AlertDialog.Builder(this);
			builder.setNegativeButton("取消", null);
			// The item order must match the case indexes below: 0 is the camera, 1 is the gallery.
			builder.setItems(new String[]
					{ "拍照", "从图库中选择" }, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case 0:
						//调启系统相机
						Intent sysCameraIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Environment.getExternalStorageState();
						String sdDirString = PATH + "/wintoneimage";
						// The camera app writes only into a folder that exists.
						new File(sdDirString).mkdirs();
						  //用于保存调用相机拍照后所生成的文件
						 long datetime = System.currentTimeMillis(); 
						 // The millisecond timestamp gives each capture its own file name,
						 // "plateid<millis>.jpg".
						 pic = sdDirString+"/plateid"+datetime+".jpg";
						Uri uri =Uri.fromFile(new File(pic));
						
					//下面这句指定调用相机拍照后的照片存储的路径
						sysCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
						// With EXTRA_OUTPUT set, the photo is read back from pic in
						// onActivityResult rather than from the result intent.
						startActivityForResult(sysCameraIntent,SYSTEM_RESULT_CODE);
						
						break;
					case 1:
						Intent openAlbumIntent = new Intent(
								Intent.ACTION_GET_CONTENT);
						openAlbumIntent.setType("image/*");
						// 打开相册
						startActivityForResult(openAlbumIntent, CHOOSE_PHOTO);
					}
				}
			});
			builder.create().show();
			break;
		case R.id.tv_voiture_plate_prefix:
			selectLicensePlage();
			break;
		case R.id.iv_actionbar_left:
			Intent intent = new Intent();
			int imgpath = getIntent().getIntExtra("imgpositionpath", WEIZHI);
			// The photo that the screen shows: the one handed in, or the retake or pick.
			intent.putExtra("giveAddPath", BackPath);
			// pic is null unless the camera was opened or a photo picked.
			intent.putExtra("chongzhaopath", pic);
			System.out.println("传过去的路径为第一次"+recogPicPath);
			System.out.println("传过去的路径为第二次掉摄像头拍照"+pic);
			intent.putExtra("giveimgposition", imgpath);
			setResult(RESULT_OK, intent);
			// The entries saved before stay; the new one is added to them.
			List<CarNumEntity> list = MainActivity.readSaved();
			CarNumEntity carNumEntity = new CarNumEntity();
			EditText etcar = (EditText) findViewById(R.id.etcar);
			String carMiaoshu = etcar.getText().toString().trim();//车辆描述
			tv_voiture_plate_prefix = (TextView) findViewById(R.id.tv_voiture_plate_prefix);
			String province = tv_voiture_plate_prefix.getText().toString().trim();//车牌省份
			EditText et_voiture_plate_suffix = (EditText) findViewById(R.id.et_voiture_plate_suffix);
			String number = et_voiture_plate_suffix.getText().toString().trim();//车牌后段
			String carPhone = province+number;
			// The photo that the screen shows.
			carNumEntity.setImg(BackPath);
		
	
			carNumEntity.setCarPhone(carPhone);
			carNumEntity.setCarMiaoshu(carMiaoshu);
			list.add(carNumEntity);
		
			File dir = Environment.getExternalStorageDirectory();
	        File file = new File(dir.getPath()+"/ixdarel.txt");
	        
	        if(!file.exists()){
		  try{
			  file.createNewFile();
			  
		  }catch (IOException e){
			  
			  e.printStackTrace();
		  }
	       }
	        try {
				// FileOutputStream truncates the file, which is rewritten with the whole list. Readers
				// must read the UTF header and then the list, in that order.
				// CarNumEntity must be Serializable or writeObject throws.
				ObjectOutputStream ooStream = new ObjectOutputStream(new FileOutputStream(file));
				ooStream.writeUTF("gdk");
				ooStream.writeObject(list);
				ooStream.close();
				System.out.println("找到文件。。。。。。。。。。。。。。。。。。。。");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
		}
			// A failed write keeps the screen open.
			finish();
		break;
		}
	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	    if (SYSTEM_RESULT_CODE ==requestCode && resultCode == RESULT_OK)
	     {
	    	ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum);
	 		// 通过路径获取文件对象
	 		File mFile = new File(pic);
	 		// 判断文件对象是否存在
	 		if (mFile.exists())
	 		{
	 			BitmapFactory.Options options = new BitmapFactory.Options();
	 			options.inPurgeable = true;// 图片可被回收
	 			options.inSampleSize = 4;
	 			// 把文件解码为Bitmap图片
	 			Bitmap bitmap = BitmapFactory.decodeFile(pic, options);
	 			ivcarnum.setImageBitmap(bitmap);
	 			BackPath = pic;
	 		} 
	     }
	    else if (CHOOSE_PHOTO == requestCode && resultCode == RESULT_OK) {

				// 获取选中图片的路径; an answer that gives no path leaves the photo as it was
				String picturePath = PhotoUtils.getImageAbsolutePath(this, data.getData());

				if (picturePath != null) {
					ImageView ivcarnum = (ImageView) findViewById(R.id.ivcarnum);
					// The chosen image is decoded at full size and kept as the entry's photo.
					ivcarnum.setImageBitmap(BitmapFactory.decodeFile(picturePath));
					pic = picturePath;
					BackPath = pic;
				}

			}
	 }
	/* 选择车牌省份简称 */
	private void selectLicensePlage()
	{
		// The dialog is built once, and its prefix is preset only on first creation.
		if (plate_dialog == null)
		{
			plate_dialog = new LicensePlateSelectorDialog(this, new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Only the OK button applies the choice, but any click closes the dialog.
					if (v.getId() == R.id.button_ok)
						tv_voiture_plate_prefix.setText(plate_dialog.getLicensePlate());
					plate_dialog.dismiss();
				}
			});
			String plate = tv_voiture_plate_prefix.getText().toString();
			if (plate != null)
			{
				// The prefix text needs at least two characters; a shorter one throws
				// StringIndexOutOfBoundsException.
				plate_dialog.setPlateAddress(plate.charAt(0) + "");
				plate_dialog.setPlateChar(plate.charAt(1) + "");
			}
		}
		if (!plate_dialog.isShowing())
			plate_dialog.show();
	}
}
