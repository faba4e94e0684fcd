/*
 * Runs a guided photo session for one vehicle with twelve fixed slots: a camera preview and a slot
 * gallery take turns on screen while the user shoots or picks an image for each slot. Each image
 * is uploaded, and only after the returned URL loads back is it stored in savePhoto and kept in
 * the adapter. The fields position (selected slot), cache (latest slot-0 or camera bitmap), the
 * adapter's bitmap array and savePhoto, all indexed 0 to 11, are shared by the click, camera,
 * picker and event handlers. Slot 0 is the plate shot: after it is shot or picked, dialog is
 * shown, and its "DialogBitmap" event starts the upload and reads the plate, number and comments.
 * After the first successful upload the title bar shows a finish button, which checks isFull and
 * calls InputCarMethod. The server's "input" reply reaches InputCarResult.
 */
package com.ixdarel.paizhao.vechile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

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
import com.ixdarel.paizhao.index.IndexActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.Subscriber;

/**
 * Registered in onInit as the gallery's item-selected listener, so scrolling the gallery drives
 * the preview or image state through onItemSelected.
 */
public class VechileAddPhotoActivity extends SubscriberActivity implements AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	/**
	 * Request code for an album pick started from the custom replace dialog on the preview image.
	 */
	private static final int CHOOSE_PHOTO = 1;

	/**
	 * Request code for an album pick started from the two-item dialog on the preview surface.
	 */
	private static final int CHOOSE_PHOTO_OTHER = 2;

	private static final String TAG = VechileAddPhotoActivity.class.getSimpleName();

	private static final int TAKE_PHOTO = 0;

	/**
	 * Slot bitmaps; a null entry means the slot is empty, and most visibility branches test
	 * exactly that.
	 */
	private ImageAdapter adapter;

	ArrayList<String> allplate;

	private Bitmap bitmapChange;

	private Bitmap bitmapOtherChange;

	private Bitmap bitmapPhoto;

	/**
	 * Latest camera capture (rotated) or slot-0 pick (scaled); saveImage, saveBackup and
	 * DialogBitmap upload this bitmap to the current slot.
	 */
	private Bitmap cache;

	/**
	 * Opened in surfaceCreated and released and nulled in surfaceDestroyed, so it exists only
	 * while the preview surface does.
	 */
	private Camera camera;

	private ImageView cancel;

	private String carNum;

	private Bitmap carmera_cache;

	/**
	 * Shown after a slot-0 shot or pick; its getters supply the plate prefix, number and comment
	 * text.
	 */
	private DialogActivity dialog;

	private Gallery gallery;

	private SurfaceHolder holder;

	private ImageView i;

	private ImageView imageTemp;

	private Button mBtnRetryUpload;

	private Context mContext;

	private Handler mHandler;

	private Uri mOutPutFileUri;

	private TitleBar mTitleBar;

	private LinearLayout mView;

	private String message;

	private String newPhotoPath;

	private int pathPosition;

	private String pic;

	private String plate;

	private String plateNumber;

	private LicensePlateSelectorDialog plate_dialog;

	/**
	 * Selected gallery slot, 0 to 11, set by onItemSelected and read by capture, upload and picker
	 * code to choose the target slot.
	 */
	private int position;

	private String recogPicPath;

	private ImageView save;

	private SurfaceView surfaceView;

	/**
	 * 预视图的高度
	 */
	private int surfaceViewHeight;

	/**
	 * 预视图的宽度
	 */
	private int surfaceViewWidth;

	private ImageView surfaceView_img;

	private Button takePhoto;

	private TextView tv_voiture_plate_prefix1;

	/**
	 * 用于加载图片
	 */
	private String url;

	private String urlSave;

	private boolean isChangs = false;

	private boolean isClick = true;

	private Camera.Parameters parameters = null;

	/**
	 * Replaced by the shared instance in onInit, so this initial object is only used if a request
	 * is sent before onInit.
	 */
	private HttpPublisher mHttpPublisher = new HttpPublisher();

	/**
	 * Server URL per slot, filled only when the uploaded image reloads; isFull and InputCarMethod
	 * read it in slot order.
	 */
	String[] savePhoto = new String[12];

	/**
	 * Time of the last accepted shutter press, used for the 2-second debounce in onClick; starting
	 * at 0 lets the first press through.
	 */
	private long mCreateTime = 0;

	private int isEquails = 0;

	/**
	 * Loads each returned URL into imageTemp to confirm the upload before the slot counts as
	 * saved.
	 */
	private ImageProvider mImageProvider = ImageProvider.getInstance();

	/**
	 * 摄像时的工具栏
	 */
	private View mCameraToolbar = null;

	/**
	 * Kept so the custom dialog's own buttons can dismiss it.
	 */
	private Dialog dialog1 = null;

	/**
	 * Cleared when an upload or its reload fails.
	 */
	private boolean isLianwang = true;

	/**
	 * Live-camera state: preview and shutter visible, gallery INVISIBLE (it keeps its layout
	 * space) and the save, cancel and retry buttons GONE. onInit, the replace option and
	 * takePhotoRetry use it.
	 */
	protected void takePhotoStart() {
		surfaceView.setVisibility(View.VISIBLE);
		takePhoto.setVisibility(View.VISIBLE);
		gallery.setVisibility(View.INVISIBLE);

		mCameraToolbar.setVisibility(View.VISIBLE);
		mBtnRetryUpload.setVisibility(View.GONE);

		cancel.setVisibility(View.GONE);
		save.setVisibility(View.GONE);
		surfaceView_img.setVisibility(View.INVISIBLE);
	}

	/**
	 * Like takePhotoStart but leaves the preview, shutter and image view as they are.
	 */
	protected void takePhotoProcess() {
		mBtnRetryUpload.setVisibility(View.GONE);

		cancel.setVisibility(View.GONE);
		save.setVisibility(View.GONE);
		gallery.setVisibility(View.INVISIBLE);

		mCameraToolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * State after a non-zero slot is shot: save and cancel appear so the user confirms before the
	 * image is uploaded.
	 */
	protected void takePhotoFinish() {
		mBtnRetryUpload.setVisibility(View.GONE);

		cancel.setVisibility(View.VISIBLE);
		save.setVisibility(View.VISIBLE);
		gallery.setVisibility(View.INVISIBLE);

		mCameraToolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * While an upload runs, the retry button shows "uploading" and cannot be clicked. The image
	 * view is disabled so that a tap does not open the replace dialog mid-upload.
	 */
	protected void takePhotoUpload() {
		mBtnRetryUpload.setVisibility(View.VISIBLE);
		mBtnRetryUpload.setText("正在上传");
		mBtnRetryUpload.setClickable(false);

		cancel.setVisibility(View.GONE);
		save.setVisibility(View.GONE);
		gallery.setVisibility(View.INVISIBLE);

		mCameraToolbar.setVisibility(View.VISIBLE);

		surfaceView_img.setEnabled(false);
	}

	/**
	 * Failed upload: the live camera, with the retry button shown and clickable.
	 */
	protected void takePhotoRetry() {
		takePhotoStart();
		// takePhotoStart sets this button GONE, so it must run first and the button is shown again
		// afterwards.
		mBtnRetryUpload.setVisibility(View.VISIBLE);
		mBtnRetryUpload.setText("重新上传");
		mBtnRetryUpload.setClickable(true);
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.add_photo_item);
		// Uses the shared publisher bound to this activity, which is what delivers the "input"
		// event to InputCarResult.
		mHttpPublisher = HttpPublisher.getInstance();
		mHttpPublisher.initialize(this);

		mTitleBar = new TitleBar(this);
		mTitleBar.showBackButton(true);
		mTitleBar.showNextButton(false);
		dialog = new DialogActivity(this);

		TextView title = (TextView) findViewById(R.id.titlebar_title_name);
		title.setText(R.string.main_name);

		cancel = (ImageView) addClickListener(R.id.cancel);
		save = (ImageView) addClickListener(R.id.save);
		takePhoto = (Button) findViewById(R.id.takePhoto);
		addClickListener(R.id.takePhoto);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		System.out.println("屏幕宽" + width + "屏幕高" + height);

		mContext = this.getApplicationContext();
		// 从屏幕高度中预留120dp
		int reservedHeight = DipToPixels(mContext, 120);
		System.out.println("DDDDDDDDDDDDDDDDDDDD" + reservedHeight);
		// SurfaceView预览视图的高度
		surfaceViewHeight = height - reservedHeight;
		// 按16：9的比例计算预览视图的宽度
		surfaceViewWidth = (height - reservedHeight) * 9 / 16;
		System.out.println("surfaceViewWidth宽" + this.surfaceViewWidth + "surfaceViewHeight高"
				+ this.surfaceViewHeight);

		// Worked example: a 1080×1920 screen at density 3 reserves 360 px, so the preview is 1560
		// px tall and 1560×9/16 = 877 px wide after integer division. The left margin of 540 − 438
		// = 102 px centres it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0);
		// The left margin is half the screen width minus half the preview width, which centres the
		// preview horizontally.
		lp.setMargins(width / 2 - surfaceViewWidth / 2, 0, 0, 0);
		lp.width = this.surfaceViewWidth;
		lp.height = this.surfaceViewHeight;

		surfaceView.setLayoutParams(lp);
		System.out.println("surfaceView寬" + this.surfaceView.getWidth() + "surfaceView高"
				+ this.surfaceView.getHeight());

		surfaceView_img = (ImageView) addClickListener(R.id.surfaceView_img);
		// The image view takes the same params object, so a captured or picked image covers
		// exactly the preview's rectangle.
		surfaceView_img.setLayoutParams(lp);
		System.out.println("ImageView宽" + this.surfaceView_img.getWidth() + "ImageView高"
				+ this.surfaceView_img.getHeight());

		mCameraToolbar = findViewById(R.id.llinear);

		mBtnRetryUpload = findViewById(R.id.retry_upload, Button.class);

		holder = surfaceView.getHolder();
		// The push-buffers type is needed for camera preview on old platform versions and is
		// ignored on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 矩形框的宽高分辨率
		holder.setFixedSize(176, 144);
		// 保持屏幕常亮
		holder.setKeepScreenOn(true);
		// The callback ties opening, configuring and releasing the camera to the surface
		// lifecycle.
		holder.addCallback(new Myholdercallback());

		gallery = (Gallery) findViewById(R.id.gallery);
		// Twelve empty slots at start; the gallery shows placeholders until uploads fill them.
		adapter = new ImageAdapter(getApplicationContext());
		gallery.setAdapter(adapter);
		// 点击每一张图片进行处理
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// An empty slot returns to the live preview. A filled slot shows the image view,
				// but this branch sets no bitmap; onItemSelected sets it.
				if (adapter.getItem(position) == null) {
					surfaceView.setVisibility(View.VISIBLE);
					gallery.setVisibility(View.INVISIBLE);

					cancel.setVisibility(View.GONE);
					save.setVisibility(View.GONE);

					mCameraToolbar.setVisibility(View.VISIBLE);
					takePhoto.setVisibility(View.VISIBLE);

					mBtnRetryUpload.setVisibility(View.GONE);
				} else {
					surfaceView.setVisibility(View.GONE);
					gallery.setVisibility(View.VISIBLE);
					surfaceView_img.setVisibility(View.VISIBLE);
					// Enabling the image view lets a tap open the replace dialog handled in
					// onClick.
					surfaceView_img.setEnabled(true);

					cancel.setVisibility(View.GONE);
					save.setVisibility(View.GONE);

					mCameraToolbar.setVisibility(View.GONE);
					takePhoto.setVisibility(View.GONE);

					mBtnRetryUpload.setVisibility(View.GONE);
				}

			}
		});
		// 控制Gallery滑动
		gallery.setOnItemSelectedListener(this);

		// Target view for the reload check in uploadFile; the loaded image itself is not used
		// elsewhere.
		imageTemp = findViewById(R.id.surfaceView_img_temp, ImageView.class);

		// The screen opens in live-camera mode on slot 0.
		takePhotoStart();
	}

	// 屏幕大小的换算
	public int DipToPixels(Context mContext, int dip) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 5 dip at density 1.5 gives
		// 7.5 + 0.5 = 8 px.
		float SCALE = mContext.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		return valuePixels;
	}

	// 重写父类的方法
	@Override
	public View makeView() {
		// Builds a fill-parent image view on a black background that stretches its bitmap to fill
		// its bounds (FIT_XY).
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// 获取当前位置
		this.position = position;
		// position is stored first because every later handler (shutter, save, cancel, pickers)
		// targets this slot.
		if (adapter.getItem(position) == null) {
			takePhotoStart();
		} else {
			surfaceView.setVisibility(View.GONE);
			surfaceView_img.setVisibility(View.VISIBLE);
			surfaceView_img.setEnabled(true);
			// A filled slot shows its stored bitmap; save and cancel become INVISIBLE, so they
			// still hold their layout space.
			surfaceView_img.setImageBitmap(adapter.getItem(position));
			takePhoto.setVisibility(View.GONE);
			save.setVisibility(View.INVISIBLE);
			cancel.setVisibility(View.INVISIBLE);

			mCameraToolbar.setVisibility(View.GONE);
			gallery.setVisibility(View.VISIBLE);
		}
		System.out.println("xxxxxxxxxxxxxxxxxxxxxx");
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * 判断照片地址是否已全部保存
	 */
	public Boolean isFull() {
		// True only when all twelve URLs are non-empty: for example, eleven stored URLs and one
		// null give false at the first null.
		Boolean b = true;
		for (int i = 0; i < savePhoto.length; i++) {
			if (savePhoto[i] == null || TextUtils.isEmpty(savePhoto[i])) {
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * An empty slot restarts the preview after a 500 ms pause on the calling thread. A filled slot
	 * hides the preview and shows the stored bitmap again.
	 */
	protected void cancelBack() {
		if (adapter.getItem(this.position) == null) {
			try {
				Thread.sleep(500);
				camera.startPreview();
				System.out.println("睡0.5s---------------------");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("调用相机---------------------");
			takePhoto.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.INVISIBLE);
			save.setVisibility(View.INVISIBLE);
		} else {
			surfaceView.setVisibility(View.GONE);
			surfaceView_img.setVisibility(View.VISIBLE);
			surfaceView_img.setImageBitmap(adapter.getItem(this.position));

			cancel.setVisibility(View.INVISIBLE);
			save.setVisibility(View.INVISIBLE);
		}
	}

	protected void saveBackup() {

		// The slot bitmap is set before the upload starts; on success uploadFile sets it again for
		// the slot index the server returns.
		adapter.setItemImage(position, cache);
		adapter.notifyDataSetChanged();

		uploadFile(cache, position);

		takePhoto.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.INVISIBLE);
		save.setVisibility(View.INVISIBLE);
	}

	protected void saveImage() {
		// Uploads cache to the current slot; the adapter slot is only set once the returned image
		// reloads.
		adapter.notifyDataSetChanged();
		uploadFile(cache, position);
	}

	@Override
	protected void onClick(View view) {
		switch (view.getId()) {
			case R.id.takePhoto:
				// Presses less than 2000 ms after the last accepted one are ignored: with presses
				// at 0, 1500 and 2100 ms, the first and third fire.
				if (System.currentTimeMillis() - mCreateTime > 2000) {
					takePhoto1();
					mCreateTime = System.currentTimeMillis();
				}
				break;
			case R.id.save:
				saveImage();
				break;
			case R.id.cancel:
				// With an empty slot the view returns to the gallery. With a filled slot the
				// stored bitmap comes back and save and cancel are removed.
				if (adapter.getItem(position) == null) {
					surfaceView_img.setVisibility(View.INVISIBLE);
					mCameraToolbar.setVisibility(View.GONE);
					gallery.setVisibility(View.VISIBLE);
				} else {
					surfaceView_img.setVisibility(View.VISIBLE);
					surfaceView_img.setEnabled(true);
					surfaceView_img.setImageBitmap(adapter.getItem(this.position));
					gallery.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
					save.setVisibility(View.GONE);
				}
				break;
			case R.id.surfaceView:
				// The retake and pick options are offered only for a slot that already holds a
				// bitmap; for an empty slot the tap does nothing.
				if (adapter.getItem(position) != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// 添加取消按钮
					builder.setNegativeButton("取消", null);
					// 调用setItems方法设置对话框的内容
					builder.setItems(new String[] {
						"重新拍照", "从图库中选择"
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which参数的值是选中条目的索引，从0开始
							switch (which) {
								case 0:
									takePhoto.setVisibility(View.VISIBLE);
									// The platform camera stops its preview after takePicture, so
									// a retake must restart it.
									camera.startPreview();
									dialog.dismiss();
									break;
								case 1:
									Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
									openAlbumIntent.setType("image/*");
									// The result comes back in onActivityResult under
									// CHOOSE_PHOTO_OTHER.
									startActivityForResult(openAlbumIntent, CHOOSE_PHOTO_OTHER);
									break;
								default:
									break;
							}
						}
					});
					// 创建对话框
					builder.create().show();
				}

				break;
			case R.id.surfaceView_img:
				// Custom dialog with replace, pick-from-album and cancel entries; the buttons
				// dismiss it through dialog1.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// 创建LinearLayout
				LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
						R.layout.dialog_chongpai, null);
				// 获取自定义Dialog布局中的控件
				TextView tvReplace = (TextView) ll.findViewById(R.id.tvReplace);
				TextView tvPhoto = (TextView) ll.findViewById(R.id.tvPhoto);
				TextView btQuxiao = (TextView) ll.findViewById(R.id.btQuxiao);
				btQuxiao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				// 从图库中选择图片
				tvPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
						openAlbumIntent.setType("image/*");
						// The result comes back in onActivityResult under CHOOSE_PHOTO.
						startActivityForResult(openAlbumIntent, CHOOSE_PHOTO);
					}
				});
				tvReplace.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						// "Replace" returns to the live-camera layout so the shutter can be used
						// for this slot.
						takePhotoStart();
					}
				});
				builder.setView(ll);
				builder.create();
				// show() creates and shows the dialog, and its return value is what the dialog's
				// own buttons later dismiss.
				dialog1 = builder.show();
				break;
			case R.id.titlebar_next_button:
				String a1 = null, a2 = null;
				AlertDialog.Builder builder1 = null;
				// A full set confirms and submits. A partial set warns first, and its confirm
				// button still requires slot 0 before submitting.
				if (isFull()) {
					a1 = "取消";
					a2 = "确定";
					// 构建对话框
					builder1 = new AlertDialog.Builder(this);
					// 设置对话框的信息内容区域
					builder1.setMessage("\n您的车辆信息即将录入到系统,确认完成吗？");
					// 创建 取消按钮的点击事件
					builder1.setNegativeButton(a1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					// 创建 确定 按钮的点击事件
					builder1.setPositiveButton(a2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// InputCarResult opens the list once the record is stored.
							InputCarMethod();
						}
					});
					// 创建对话框
					builder1.create().show();
				} else {
					a1 = "继续录入";
					a2 = "确认完成";
					// 构建对话框
					builder1 = new AlertDialog.Builder(this);
					// 设置对话框的信息内容区域
					builder1.setMessage("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t请注意！\n\n 照片录入未全部完成,此时点击完成,录入图片将不完整");
					// 创建 取消按钮的点击事件
					builder1.setNegativeButton(a1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					// 创建 确定 按钮的点击事件
					builder1.setPositiveButton(a2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Slot 0 (the plate shot) must hold a bitmap before a partial set may
							// be submitted.
							if (adapter.getItem(0) == null) {
								toastMsg("您必须录入车牌号的车辆信息,否则您的车辆信息将不能录入系统");
							} else {
								System.out.println("===================" + carNum);
								// plateNumber is rebuilt from the latest plate and carNum; if
								// either is still null, concatenation puts the text "null" into
								// the plate.
								message = dialog.getMessage();
								plateNumber = plate + carNum;
								System.out.println("車牌號碼---------------" + plateNumber);
								System.out.println(message);
								// InputCarResult opens the list once the record is stored.
								InputCarMethod();
							}
						}
					});
					// 创建对话框
					builder1.create().show();
				}
				break;
		}
	}

	public void takePhoto1() {
		// For slot 0 the dialog is shown as soon as the shutter is triggered; the capture
		// callback, and so cache, arrives afterwards.
		if (position == 0) {
			new Mybuttonclicklistener().onClick(takePhoto);
			dialog.show();

		} else {
			new Mybuttonclicklistener().onClick(takePhoto);

		}
	}

	private void selectLicensePlage() {
		// The dialog is built once and reused. On OK it copies the chosen plate into the prefix
		// view, and any button dismisses it.
		if (plate_dialog == null) {
			plate_dialog = new LicensePlateSelectorDialog(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.button_ok) {
						tv_voiture_plate_prefix1.setText(plate_dialog.getLicensePlate());
					}
					plate_dialog.dismiss();
				}
			});
			// The prefix text needs at least two characters, because the first two seed the
			// dialog's region and letter and charAt throws on shorter text.
			plate = tv_voiture_plate_prefix1.getText().toString();
			if (plate != null) {
				plate_dialog.setPlateAddress(String.valueOf(plate.charAt(0)));
				plate_dialog.setPlateChar(String.valueOf(plate.charAt(1)));
			}
		}
		if (!plate_dialog.isShowing()) {
			plate_dialog.show();
		}
	}

	public static boolean match(String regex, String str) {
		// Matches the whole string rather than a part of it: match("[0-9]{5}", "12345") is true,
		// and "123456" is false. The pattern is compiled on every call.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 上传
	 */
	private void uploadFile(final Bitmap bitmap, final int weizhi) {
		// A null bitmap does nothing. Otherwise the retry button is bound to this same bitmap and
		// slot, so a retry re-sends exactly what failed.
		if (bitmap != null) {
			// 定义重新上传事件
			View.OnClickListener retryUploadListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadFile(bitmap, weizhi);
				}
			};

			// Set before takePhotoUpload, since setting a listener makes the button clickable again.
			mBtnRetryUpload.setOnClickListener(retryUploadListener);
			// The upload-state layout is in place before the request goes out.
			takePhotoUpload();

			HttpResponseHandler handler = new HttpResponseHandler() {
				@Override
				public void failed(int code, String reason) {
					// On failure the user gets the reason, and the screen returns to live camera
					// with a clickable retry button.
					toastMsg("上传文件失败！", reason);
					isLianwang = false;
					takePhotoRetry();
				}

				@Override
				public void complete(JSONObject data) {
					System.out.println("图片地址:" + data.toJSONString());
					// Only the first entry of "files" is used. If the array is missing or empty,
					// nothing changes and the views stay as takePhotoUpload left them.
					JSONArray jsonArray = data.getJSONArray("files");
					if (jsonArray != null && jsonArray.size() > 0) {
						JSONObject obj = jsonArray.getJSONObject(0);
						// 加载网络图片; each reply keeps its own URL until its reload ends
						final String url = obj.getString("url");
						// The slot index comes from the reply's "position" field, not from weizhi;
						// the URL and bitmap are stored under that index.
						final int p = data.getIntValue("position");// p是上传完图片的位置

						ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								toastMsg("加载图片失败");
								isLianwang = false;
								takePhotoRetry();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// The URL is recorded only after the reload succeeds, so isFull
								// counts just those slots.
								savePhoto[p] = url;
								toastMsg("上传图片成功！");

								gallery.setVisibility(View.VISIBLE);

								// The slot gets the local uploaded bitmap, not the reloaded image.
								adapter.setItemImage(p, bitmap);
								adapter.notifyDataSetChanged();

								surfaceView_img.setVisibility(View.VISIBLE);
								surfaceView_img.setEnabled(true);
								mCameraToolbar.setVisibility(View.GONE);

								// After the first successful upload the back button is hidden and
								// a finish button appears; later successes repeat these steps.
								mTitleBar.showBackButton(false);
								mTitleBar.showNextButton(true);
								mTitleBar.setNextButton("完成");
								// Routes finish-button clicks to the titlebar_next_button case in
								// onClick.
								addClickListener(R.id.titlebar_next_button);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						};

						// The reload's success or failure decides the slot's final state through
						// the listener above.
						mImageProvider.loadImage(imageTemp, url, imageLoadingListener);

					}
				}
			};

			// Sends the bitmap with its slot index; the handler above receives the result.
			UploadFileProvider.uploadFile(this, weizhi, bitmap, handler);
		}
	}

	/**
	 * Fixed-size adapter: getCount is always 12, whether or not slots are filled, and an empty
	 * slot shows a placeholder.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Bitmap[] mImages = new Bitmap[12];

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public Bitmap getItem(int position) {
			// Valid positions are 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
			return mImages[position];
		}

		public void setItemImage(int position, Bitmap btm) {
			mImages[position] = btm;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh image-over-label column on every call; convertView is not reused.
			LinearLayout lLayout = new LinearLayout(mContext);

			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams lLayoutlayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lLayout.setLayoutParams(lLayoutlayoutParams);

			LinearLayout.LayoutParams layoutParams_txt = new LinearLayout.LayoutParams(250, 250);

			ImageView image = new ImageView(mContext);
			image.setAdjustViewBounds(true);
			image.setLayoutParams(layoutParams_txt);
			image.setBackgroundResource(R.drawable.image_selector);
			image.setPadding(5, 5, 5, 5);

			// A null slot shows the default placeholder drawable.
			if (mImages[position] == null) {
				image.setImageResource(R.drawable.default_img);
			} else {
				// Clears any resource image before the bitmap is set, so only the slot bitmap is
				// drawn.
				image.setImageResource(0);
				image.setImageBitmap(mImages[position]);
				// Holds the last filled slot drawn here.
				bitmapPhoto = mImages[position];
			}

			// Labels in slot order; index 0 is the plate-number shot, which matches the slot-0
			// handling elsewhere.
			String[] defaultGrid = new String[] {
					"车牌号", "正前照", "左前侧照", "正左照", "左后侧照", "正后照", "右后侧照", "正右照", "右前侧照", "中控台", "内饰图",
					"细节"
			};
			TextView tv = new TextView(mContext);
			tv.setText(defaultGrid[position]);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);

			lLayout.addView(image);
			lLayout.addView(tv);

			// These 250×300 params replace the ones set above: the 250 px image plus 50 px for the
			// label.
			lLayout.setLayoutParams(new Gallery.LayoutParams(250, 300));

			return lLayout;
		}
	}

	/**
	 * 点击
	 */
	private class Mybuttonclicklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Slot 0 hides save, cancel and the shutter, because the dialog confirms that
				// shot. Other slots wait 500 ms on the calling thread, fire the shutter and show
				// save and cancel at once.
				if (position == 0) {
					camera.takePicture(null, null, new PictureCallbackofme());
					save.setVisibility(View.INVISIBLE);
					cancel.setVisibility(View.INVISIBLE);
					takePhoto.setVisibility(View.INVISIBLE);

				} else {
					Thread.sleep(500);
					camera.takePicture(null, null, new PictureCallbackofme());

					takePhoto.setVisibility(View.INVISIBLE);

					save.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化
	 */
	private class Myholdercallback implements SurfaceHolder.Callback {
		/**
		 * Opens the default camera on surface creation, sends its preview to this holder rotated
		 * 90° for portrait, and starts it. Any exception is printed, and camera may then stay
		 * null.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				camera.startPreview();// 开始预览
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Reads the camera parameters and edits the preview and picture sizes (from the
			// computed preview dimensions), the continuous focus mode and a JPEG quality of 80.
			parameters = camera.getParameters(); // 获取各项参数
			// 设置大小和方向等参数
			parameters.setPreviewSize(surfaceViewWidth, surfaceViewHeight);
			parameters.setPictureSize(surfaceViewWidth, surfaceViewHeight);

			// 自动对焦
			parameters.setFocusMode("continuous-picture");

			// 参数设定
			parameters.setJpegQuality(80);
			// Stops any autofocus cycle in progress.
			camera.cancelAutoFocus();// 取消自动对焦

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing frees the camera for other apps; nulling marks it closed until the next
			// surfaceCreated.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * 将图片放到cache中，并显示
	 */
	private class PictureCallbackofme implements Camera.PictureCallback {
		/**
		 * Decodes the JPEG, rotates it 90° to match the preview orientation, stores it in cache
		 * and shows it in place of the preview.
		 */
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// For slot 0 save and cancel stay hidden, because dialog handles confirmation; other
			// slots switch to the confirm state.
			if (position == 0) {
				cancel.setVisibility(View.INVISIBLE);
				save.setVisibility(View.INVISIBLE);
			} else {
				takePhotoFinish();
			}

			// The values logged below are diagnostics only and feed nothing else.
			carmera_cache = BitmapFactory.decodeByteArray(data, 0, data.length);

			int bitmapHeight = carmera_cache.getRowBytes() * carmera_cache.getHeight();
			int bitmapWidth = carmera_cache.getRowBytes() * carmera_cache.getWidth();
			System.out.println("bitmap的宽" + bitmapWidth + "bitmap的高" + bitmapHeight);
			System.out.println(carmera_cache.getHeight());
			System.out.println(carmera_cache.getWidth());

			// 旋转矩阵
			Matrix m = new Matrix();
			// Worked example: a 1600×1200 capture rotated 90° with filtering becomes a 1200×1600
			// cache bitmap.
			int width = carmera_cache.getWidth();
			int height = carmera_cache.getHeight();
			// 旋转90度
			m.setRotate(90f);
			// 创建新的图片
			cache = Bitmap.createBitmap(carmera_cache, 0, 0, width, height, m, true);
			System.out.println("得到圖片的寬" + cache.getWidth() + "得到圖片的高" + cache.getHeight());
			// The image view uses the preview's layout params, so the rotated shot fills the same
			// rectangle.
			surfaceView_img.setImageBitmap(cache);
			System.out.println("------------surfaceView_img寬" + surfaceView_img.getWidth() + "surfaceView_img高"
					+ surfaceView_img.getHeight());

			surfaceView_img.setVisibility(View.VISIBLE);
			surfaceView_img.setEnabled(true);
			// Hiding the preview leaves the captured image as the only thing shown.
			surfaceView.setVisibility(View.GONE);
			System.out.println("------------surfaceView寬" + surfaceView.getWidth() + "surfaceView高"
					+ surfaceView.getHeight());

		}

	}

	/**
	 * Lets a caller supply the publisher that InputCarMethod uses; onInit replaces it with the
	 * shared instance.
	 */
	public void initilize(HttpPublisher httpPublisher) {
		this.mHttpPublisher = httpPublisher;
	}

	public void InputCarMethod() {
		// Builds the record as JSON (plate, comments, URL list) and sends it under the "param"
		// key.
		Map<String, String> map = new HashMap<String, String>();
		JSONObject paramJson = new JSONObject();
		paramJson.put("plate", plateNumber);
		paramJson.put("comments", message);
		// URLs are joined with ";" in slot order, which gives 12 fields and 11 separators. An
		// empty slot turns into the text "null" in the concatenation, so the field count never
		// changes.
		paramJson.put("imgUrl", savePhoto[0] + ";" + savePhoto[1] + ";" + savePhoto[2] + ";"
				+ savePhoto[3] + ";" + savePhoto[4] + ";" + savePhoto[5] + ";" + savePhoto[6] + ";"
				+ savePhoto[7] + ";" + savePhoto[8] + ";" + savePhoto[9] + ";" + savePhoto[10] + ";"
				+ savePhoto[11]);

		// The whole JSON object travels as one string value.
		map.put("param", paramJson.toJSONString());
		HttpMethod method = new HttpMethod(
				"http://test.example/hg2scInterface/hg2sc/devicess.do?reqCode=insertDevice", map);
		// The "input" tag routes the reply to InputCarResult.
		mHttpPublisher.sendRequest(method, "input");
	}

	@Subscriber(tag = "input")
	private void InputCarResult(HttpMethod method) {
		// errCode "0" opens IndexActivity. Any other code shows the "append" text, and "2005"
		// first adds an "already exists" toast, so the user sees two messages.
		String error = method.data().getString("errCode");
		String msg = method.data().getString("append");
		if ("0".equals(error)) {
			Intent intent1 = new Intent(VechileAddPhotoActivity.this, IndexActivity.class);
			startActivity(intent1);
		} else {
			if ("2005".equals(error)) {
				toastMsg("信息已存在,请重新录入");
			}
			toastMsg(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// In all four branches the picked image is downsampled by 4 on decode and stretched into
		// 600×337. For example, 4000×3000 decodes to 1000×750 and is then drawn into 600×337
		// whatever its aspect ratio.
		if (CHOOSE_PHOTO == requestCode && resultCode == RESULT_OK) {
			if (position == 0) {
				surfaceView_img = (ImageView) findViewById(R.id.surfaceView_img);
				Uri selectedImage = data.getData();
				newPhotoPath = PhotoUtils.getImageAbsolutePath(this, selectedImage);
				// A pick that gives no file path counts as a missing file.
				File mFile = newPhotoPath == null ? null : new File(newPhotoPath);
				if (mFile != null && mFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					// A sample size of 4 keeps one pixel in four along each axis, which cuts
					// memory use sixteenfold before scaling.
					options.inSampleSize = 4;
					cache = BitmapFactory.decodeFile(newPhotoPath, options);
					int width = cache.getWidth();
					int height = cache.getHeight();
					System.out.println(width);
					System.out.println(height);
					// A null source rect draws the whole decoded image scaled into the full
					// 600×337 target.
					Bitmap target = Bitmap.createBitmap(600, 337, cache.getConfig());
					Canvas canvas = new Canvas(target);
					canvas.drawBitmap(cache, null, new Rect(0, 0, target.getWidth(), target
							.getHeight()), null);
					cache = target;
					surfaceView_img.setImageBitmap(cache);
				}
				// The dialog opens whether or not a file was decoded; if none was, cache still
				// holds its earlier bitmap.
				dialog.show();
			} else {
				if (CHOOSE_PHOTO == requestCode && resultCode == RESULT_OK) {
					surfaceView_img = (ImageView) findViewById(R.id.surfaceView_img);
					Uri selectedImage = data.getData();
					newPhotoPath = PhotoUtils.getImageAbsolutePath(this, selectedImage);
					// A pick that gives no file path counts as a missing file.
					File mFile = newPhotoPath == null ? null : new File(newPhotoPath);
					if (mFile != null && mFile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						options.inSampleSize = 4;
						bitmapOtherChange = BitmapFactory.decodeFile(newPhotoPath, options);
						int width = bitmapOtherChange.getWidth();
						int height = bitmapOtherChange.getHeight();
						System.out.println(width);
						System.out.println(height);
						Bitmap target = Bitmap.createBitmap(600, 337, bitmapOtherChange.getConfig());
						Canvas canvas = new Canvas(target);
						canvas.drawBitmap(bitmapOtherChange, null, new Rect(0, 0, target.getWidth(),
								target.getHeight()), null);
						bitmapOtherChange = target;
						surfaceView_img.setImageBitmap(bitmapOtherChange);

						// Unlike the camera path, a picked image is put into its slot before the
						// upload starts.
						adapter.setItemImage(position, bitmapOtherChange);
						adapter.notifyDataSetChanged();
						// 上传图片到服务器
						uploadFile(bitmapOtherChange, position);
					}
				}
			}
		} else if (CHOOSE_PHOTO_OTHER == requestCode && resultCode == RESULT_OK) {
			// Same as the CHOOSE_PHOTO slot-0 path, but the preview is also hidden and the image
			// view enabled, because this pick starts from the live preview.
			if (position == 0) {
				surfaceView_img = (ImageView) findViewById(R.id.surfaceView_img);
				Uri selectedImage = data.getData();
				newPhotoPath = PhotoUtils.getImageAbsolutePath(this, selectedImage);
				// A pick that gives no file path counts as a missing file.
				File mFile = newPhotoPath == null ? null : new File(newPhotoPath);
				if (mFile != null && mFile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inSampleSize = 4;
					cache = BitmapFactory.decodeFile(newPhotoPath, options);
					Bitmap target = Bitmap.createBitmap(600, 337, cache.getConfig());
					Canvas canvas = new Canvas(target);
					canvas.drawBitmap(cache, null, new Rect(0, 0, target.getWidth(), target
							.getHeight()), null);
					cache = target;
					// The preview surface is removed so that the picked image is what the user
					// sees.
					surfaceView.setVisibility(View.GONE);
					surfaceView_img.setVisibility(View.VISIBLE);
					surfaceView_img.setEnabled(true);
					surfaceView_img.setImageBitmap(cache);

				}
				// As in the CHOOSE_PHOTO branch, dialog confirms the slot-0 image and its event
				// starts the upload.
				dialog.show();
			} else {
				if (CHOOSE_PHOTO_OTHER == requestCode && resultCode == RESULT_OK) {
					surfaceView_img = (ImageView) findViewById(R.id.surfaceView_img);
					Uri selectedImage = data.getData();
					newPhotoPath = PhotoUtils.getImageAbsolutePath(this, selectedImage);
					// A pick that gives no file path counts as a missing file.
					File mFile = newPhotoPath == null ? null : new File(newPhotoPath);
					if (mFile != null && mFile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPurgeable = true;
						options.inSampleSize = 4;

						bitmapOtherChange = BitmapFactory.decodeFile(newPhotoPath, options);
						System.out.println("高" + bitmapOtherChange.getHeight());
						System.out.println("宽" + bitmapOtherChange.getWidth());

						Bitmap target = Bitmap.createBitmap(600, 337, bitmapOtherChange.getConfig());
						Canvas canvas = new Canvas(target);
						canvas.drawBitmap(bitmapOtherChange, null, new Rect(0, 0, target.getWidth(),
								target.getHeight()), null);
						bitmapOtherChange = target;
						surfaceView.setVisibility(View.GONE);
						surfaceView_img.setVisibility(View.VISIBLE);
						surfaceView_img.setEnabled(true);
						surfaceView_img.setImageBitmap(bitmapOtherChange);

						// The slot shows the picked image at once, and the upload then records its
						// URL.
						adapter.setItemImage(position, bitmapOtherChange);
						adapter.notifyDataSetChanged();

						uploadFile(bitmapOtherChange, position);
					}
				}
			}

		}
	}

	@Subscriber(tag = "DialogBitmap")
	private void DialogBitmap(int s) {
		// Value 1 confirms: the gallery returns, cache is uploaded to the current slot, and the
		// plate data is read. Any other value restores the view for the current slot.
		if (s == 1) {
			mCameraToolbar.setVisibility(View.GONE);
			gallery.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			uploadFile(cache, position);
			System.out.println("hhhkhjjkjkjhhhhhhhhhhhhhhhhhh");
			// plateNumber joins the prefix and number; a null part becomes the text "null" in the
			// result.
			plate = dialog.getPlate();
			carNum = dialog.getCarNum();
			plateNumber = plate + carNum;
			message = dialog.getMessage();
		} else {
			// An empty slot goes back to the live camera with the gallery GONE, and a filled slot
			// shows its stored bitmap.
			if (adapter.getItem(position) == null) {
				surfaceView_img.setVisibility(View.INVISIBLE);
				surfaceView.setVisibility(View.VISIBLE);
				takePhoto.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.GONE);
			} else {
				surfaceView.setVisibility(View.GONE);
				surfaceView_img.setVisibility(View.VISIBLE);
				surfaceView_img.setEnabled(true);
				surfaceView_img.setImageBitmap(adapter.getItem(position));
				gallery.setVisibility(View.VISIBLE);
			}
		}
		// The dialog is dismissed on both paths.
		dialog.dismiss();
	}

	/**
	 * If e wraps an exception thrown by a reflective call, reads that cause's message, otherwise
	 * e's own; the message is not stored or returned.
	 */
	private static void handleException(Exception e) {
		if (e instanceof InvocationTargetException) {
			Throwable targetEx = ((InvocationTargetException) e).getTargetException();
			if (targetEx != null) {
				targetEx.getMessage();
			}
		} else {
			e.getMessage();
		}
	}
}
