/*
 * Runs a camera screen that captures twelve labelled vehicle photos, one per gallery slot, and
 * submits their uploaded URLs with a plate number. Myholdercallback opens and sizes the camera
 * when the surface exists, and taps on the preview run focusOnTouch and autoFocus. The shutter
 * goes takePhoto, then Mybuttonclicklistener, then PictureCallbackofme. That callback saves the
 * JPEG, rotates it by the orientation state, watermarks it, starts uploadFile and puts a thumbnail
 * into ImageAdapter. Each upload reply writes a URL into savePhoto by slot, and the finish dialog
 * sends InputCarMethod, whose reply reaches InputCarResult. Shared flags (position, isClick,
 * canFocus, isSelect, flag, mCreateTime) tie these paths together.
 */
package com.ixdarel.paizhao.vechile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.HttpResponseHandler;
import com.ixdarel.android.frame.utils.StoragePathUtils;
import com.ixdarel.android.frame.utils.TitleBar;
import com.ixdarel.android.frame.utils.UploadFileProvider;
import com.ixdarel.paizhao.R;
import com.ixdarel.paizhao.index.IndexActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Listens for gallery selection and autofocus results itself. The VechileAbstract callback
 * OrientationChanged stores the landscape or portrait code used to rotate each shot.
 */
public class VechileTakePhotoActivity extends SubscriberActivity implements
		AdapterView.OnItemSelectedListener, Camera.AutoFocusCallback, VechileAbstract {

	/**
	 * Plate read from the plateNum intent extra and sent as plate when the record is submitted.
	 */
	private String plateNumber;
	private static final String APP_FOLDER_NAME = "ixdarel";
	private OrientationEventListener mOrientationListener;
	/**
	 * Slot index highlighted by the adapter and stepped by gallery swipes; being static it is
	 * shared by every instance of this activity, and it starts at -1 before any selection.
	 */
	public static int select_item = -1;
	/**
	 * Latest raw angle from the orientation listener in degrees, 0 to 359, or -1 when the device
	 * reports an unknown angle; it is read when a captured picture is rotated.
	 */
	private int mRotation;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_takephoto);
		mHttpPublisher = HttpPublisher.getInstance();
		mHttpPublisher.initialize(this);
		sdk = getSDKInt();
		mTitleBar = new TitleBar(this);
		mTitleBar.setTitleColor();
		mTitleBar.showBottomLin(false);
		mTitleBar.showBackButton(true);
		addClickListener(R.id.titlebar_default);
		addClickListener(R.id.titlebar_back_button);
		mTitleBar.showNextButton(false);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		startOrientationChangeListener();
		WindowManager wm = this.getWindowManager();
		// Screen width is used later in initCamera to centre the rotated preview horizontally.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		builder5 = new AlertDialog.Builder(this);
		builder = new AlertDialog.Builder(this);
		mBuilder = new AlertDialog.Builder(this);
		aBuilder = new AlertDialog.Builder(this);
		// All four builders are non-cancelable, so only their buttons close the dialogs.
		builder5.setCancelable(false);
		builder.setCancelable(false);
		mBuilder.setCancelable(false);
		aBuilder.setCancelable(false);
		holder = surfaceView.getHolder();
		// Push-buffer surfaces are what camera preview required on early Android versions; later
		// versions set this automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		System.out.println("初始化surfaceView宽" + surfaceView.getWidth() + "高"
				+ surfaceView.getHeight());
		holder.setKeepScreenOn(true);
		// The callback opens and configures the camera once the surface is created.
		holder.addCallback(new Myholdercallback());
		gallery = (Gallery) findViewById(R.id.gallery_takephoto);
		adapter = new ImageAdapter(this);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		// Gallery touches pass through mOnTouchListener, which turns swipes into one-slot steps
		// and swallows them while a capture is pending.
		gallery.setOnTouchListener(mOnTouchListener);
		plateNumber = getIntent().getStringExtra("plateNum");
		// 相机上的四个按钮以及显示对焦的框；
		view_focus = findViewById(R.id.view_focus);
		iv_show_photo = (ImageView) findViewById(R.id.iv_show_photo);
		addClickListener(R.id.iv_show_photo);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		addClickListener(R.id.iv_check);

		btn_takephoto = (Button) findViewById(R.id.btn_takephoto);
		addClickListener(R.id.btn_takephoto);

		relative_layout_surfaceView = (RelativeLayout) findViewById(R.id.relative_layout_surfaceView);
		surfaceView_img = (ImageView) findViewById(R.id.surfaceView_img);
		addClickListener(R.id.surfaceView_img);
		toastMsg("请横着拍照！");

	}

	// 开始方向监听
	private final void startOrientationChangeListener() {
		mOrientationListener = new OrientationEventListener(
				VechileTakePhotoActivity.this) {
			@Override
			public void onOrientationChanged(int rotation) {
				mRotation = rotation;
				// Angles 0 to 45, 315 and up, and 135 to 225 (the last pair grouped because &&
				// binds tighter than ||) count as portrait and send code 1; 46 to 134 and 226 to
				// 314 count as landscape and send code 0. Example: 90 degrees gives landscape.
				if (((rotation >= 0) && (rotation <= 45))
						|| (rotation >= 315) || (rotation >= 135)
						&& (rotation <= 225)) {
					mCurrentOrient = true;
					// Only a change of class calls OrientationChanged, so isRotation updates once
					// per flip instead of on every angle event.
					if (mCurrentOrient != mScreenProtrait) {
						mScreenProtrait = mCurrentOrient;
						OrientationChanged(1);
						System.out.println("竖旋转了" + rotation + "=============");
					}
				} else if (((rotation > 45) && (rotation < 135))
						|| ((rotation > 225) && (rotation < 315))) {
					mCurrentOrient = false;

					if (mCurrentOrient != mScreenProtrait) {
						mScreenProtrait = mCurrentOrient;
						OrientationChanged(0);
						System.out.println("横旋转了" + rotation + "nnnnnnnnnnn");
					}
				}

			}

		};
		mOrientationListener.enable();
	}

	/**
	 * Reads the legacy SDK string and falls back to 3 if it does not parse.
	 */
	private int getSDKInt() {
		int sdk = 3;
		try {
			sdk = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
		}
		return sdk;
	}

	@Override
	protected void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_takephoto:
			takePhoto();
			break;
		case R.id.iv_show_photo:
			// The full-size watermarked bitmap of the latest shot is posted as a sticky event, so
			// it is still available when the viewer activity subscribes after starting.
			JSONObject data = new JSONObject();
			data.put("bitmap", cache);
			EventBus.getDefault().postSticky(data,"look photo");
			Intent intent = new Intent();
			intent.setClass(this, VechileShowPhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_check:
			// flag 0 means live mode. This branch shows the slot thumbnails and, if the current
			// slot already holds a photo, shows that photo in place of the preview and disables
			// the shutter. It then sets flag to 1.
			if (flag == 0) {
				adapter.setImgVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				if (adapter.getItem(position) == null) {
					surfaceView.setVisibility(View.VISIBLE);
					surfaceView_img.setVisibility(View.GONE);
					btn_takephoto.setEnabled(true);
					btn_takephoto.setBackgroundResource(R.drawable.paizhao);
				} else {
					surfaceView.setVisibility(View.GONE);
					surfaceView_img.setVisibility(View.VISIBLE);
					surfaceView_img.setImageBitmap(adapter.getItem(position));
					btn_takephoto.setEnabled(false);
					btn_takephoto
							.setBackgroundResource(R.drawable.paizhao_dj);
					isClick = false;
				}
				flag = 1;
			} else {
				adapter.setImgVisibility(View.INVISIBLE);
				adapter.notifyDataSetChanged();
				surfaceView.setVisibility(View.VISIBLE);
				surfaceView_img.setVisibility(View.GONE);
				relative_layout_surfaceView.setOnTouchListener(onTouchListener);
				btn_takephoto.setEnabled(true);
				btn_takephoto.setBackgroundResource(R.drawable.paizhao);
				isClick = true;
				canFocus = true;
				autoFocus(this);
				flag = 0;
			}
			break;
		case R.id.titlebar_back_button:
			mode = MODE.NONE;
			// Requires 2 seconds since the last guarded action, which ignores rapid repeats;
			// mCreateTime is shared with the shutter and the finish button, so a shot taken just
			// before also suppresses this dialog.
			if (System.currentTimeMillis() - mCreateTime >= 2000) {
				mCreateTime = System.currentTimeMillis();
				// mSize is read when the dialog opens; the confirm button cancels outstanding
				// uploads only if it was positive at that moment.
				mSize = UploadFileProvider.getSize();
				String c1 = "取消";
				String c2 = "确定";
				aBuilder.setMessage("\n您确定要退出吗?\n");
				aBuilder.setNegativeButton(c1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								isClick = true;
							}
						});
				aBuilder.setPositiveButton(c2,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (mSize > 0) {
									UploadFileProvider.cancleUpload();
								}
								finish();
							}
						});
				aBuilder.create().show();

			}
			break;
		case R.id.titlebar_next_button:
			mode = MODE.NONE;
			if (System.currentTimeMillis() - mCreateTime >= 2000) {
				mCreateTime = System.currentTimeMillis();
				mSize = UploadFileProvider.getSize();
				// The plain confirmation appears only when no uploads are pending and every slot
				// has a URL; otherwise a warning variant appears, worded by whether uploads are
				// still pending.
				if (mSize <= 0 && isFull()) {
					String c1 = "取消";
					String c2 = "确定";

					builder5.setMessage("\n您的车辆信息即将录入到系统,确认完成吗？");
					builder5.setNegativeButton(c1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									isClick = true;
								}
							});
					builder5.setPositiveButton(c2,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Shows the loader before submitting; InputCarResult clears it
									// when the reply arrives.
									loadStart(null, 0);
									InputCarMethod();
								}
							});
					builder5.create().show();
				} else {
					String c1 = "取消";
					String c2 = "确定";
					if (mSize <= 0) {
						mBuilder.setMessage("\n照片录入未全部完成,此时点击完成,录入图片将不完整,确认完成吗？");
					} else {
						mBuilder.setMessage("\n您录入的车辆图片信息还有未完成上传的,确认完成吗？");
					}
					mBuilder.setNegativeButton(c1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									isClick = true;
								}
							});
					mBuilder.setPositiveButton(c2,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									loadStart(null, 0);
									InputCarMethod();
									// This path also cancels any uploads still running, right
									// after the submission is sent.
									UploadFileProvider.cancleUpload();
								}
							});
					mBuilder.create().show();

				}
			}
			break;
		}
	}

	/**
	 * The back key shows the exit confirmation and is consumed, so only the dialog's 确定 leaves;
	 * other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Unlike the title-bar back button, this key path has no 2-second guard, so each press
		// builds and shows a dialog.
		mSize = UploadFileProvider.getSize();
		String c1 = "取消";
		String c2 = "确定";
		aBuilder.setMessage("\n您确定要退出吗?\n");
		aBuilder.setNegativeButton(c1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				isClick = true;
			}
		});
		aBuilder.setPositiveButton(c2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (mSize > 0) {
					UploadFileProvider.cancleUpload();
				}
				finish();
			}
		});
		aBuilder.create().show();
		return true;
	}

	/**
	 * True only when all twelve savePhoto entries hold a non-empty URL; TextUtils.isEmpty already
	 * returns true for null.
	 */
	public Boolean isFull() {
		for (int i = 0; i < savePhoto.length; i++) {
			if (savePhoto[i] == null || TextUtils.isEmpty(savePhoto[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Orders sizes by width alone; equal widths compare as 0, so height never affects the order.
	 */
	public class CameraSizeComparator implements Comparator<Camera.Size> {
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}

	}

	/**
	 * Sorts the list in place by width. It returns the narrowest size that is wider than th and
	 * within 0.1 of 16:9, or the widest size when none is. Example: with th 1200, 1280x720 is
	 * picked before 1920x1080.
	 */
	public Camera.Size getPreviewSize( List<Camera.Size> list, int th) {
		Collections.sort(list, sizeComparator);
		int i = 0;
		for (Camera.Size s : list) {
			if ((s.width > th) && equalRate(s, 1.7777f)) {
				
				break;
			}
			i++;
		}
		// When no size matches, i ends equal to the list size and Math.min selects the last,
		// widest entry.
		return list.get(Math.min(i, list.size() - 1));
	}
	
	
	public boolean equalRate(Camera.Size s, float rate) {
		// Example: 1280/720 is 1.778, within 0.1 of 1.7777 and accepted; 1024/768 is 1.333 and
		// rejected.
		float r = (float) (s.width) / (float) (s.height);
		if (Math.abs(r - rate) <= 0.1) {
			return true;
		} else {
			return false;
		}
	}

	protected DisplayMetrics getScreenWH() {
		return this.getResources().getDisplayMetrics();
	}

	/**
	 * Parses the raw preview-size-values string, a comma list such as 640x480,1280x720. It keeps
	 * the size whose short-to-long ratio is closest to the view's. Example: a 1080x1920 view has
	 * ratio 0.5625, so 1280x720 (0.5625) beats 640x480 (0.75). Entries without an x or with
	 * unparsable numbers are skipped.
	 */
	private Camera.Size findBestPreviewSize(Camera.Parameters parameters) {

		String previewSizeValueString = parameters.get("preview-size-values");

		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}

		if (previewSizeValueString != null) {
			float bestX = 0;
			float bestY = 0;
			float tmpRadio = 0;
			float viewRadio = 0;
			if (viewWidth != 0 && viewHeight != 0) {
				viewRadio = Math.min((float) viewWidth, (float) viewHeight)
						/ Math.max((float) viewWidth, (float) viewHeight);
			}

			String[] sizeStrings = previewSizeValueString.split(",");

			for (String prewsizeString : sizeStrings) {
				prewsizeString = prewsizeString.trim();

				int dimPosition = prewsizeString.indexOf('x');

				if (dimPosition == -1) {
					continue;
				}

				float newX = 0;
				float newY = 0;

				try {
					newX = Float.parseFloat(prewsizeString.substring(0,
							dimPosition));
					newY = Float.parseFloat(prewsizeString
							.substring(dimPosition + 1));
				} catch (NumberFormatException nfe) {
					continue;
				}

				float radio = Math.min(newX, newY) / Math.max(newX, newY);
				// The first parsed size seeds the best; later ones replace it only when strictly
				// closer, so ties keep the earlier entry.
				if (tmpRadio == 0) {
					tmpRadio = radio;
					bestX = newX;
					bestY = newY;
				} else if (tmpRadio != 0) {
					if (Math.abs(radio - viewRadio) < Math.abs(tmpRadio
							- viewRadio)) {
						tmpRadio = radio;
						bestX = newX;
						bestY = newY;
					}
				}
			}
			if (bestX > 0 && bestY > 0) {
				return camera.new Size((int) bestX, (int) bestY);
			}
		} else {
			// With no size list at all, the screen size in pixels is returned.
			return camera.new Size(getScreenWH().widthPixels,
					getScreenWH().heightPixels);
		}
		return null;

	}

	/**
	 * Converts the raw screen tap into camera area coordinates relative to the preview layout's
	 * on-screen bounds. The metering area is 1.5 times the focus frame size, and both get the
	 * maximum weight of 1000.
	 */
	public void focusOnTouch(MotionEvent event) {
		int[] location = new int[2];
		relative_layout_surfaceView.getLocationOnScreen(location);
		Rect focusRect = calculateTapArea(view_focus.getWidth(),
				view_focus.getHeight(), 1f, event.getRawX(), event.getRawY(),
				location[0], location[0] + relative_layout_surfaceView.getWidth(),
				location[1], location[1] + relative_layout_surfaceView.getHeight());
		Rect meteringRect = calculateTapArea(view_focus.getWidth(),
				view_focus.getHeight(), 1.5f, event.getRawX(), event.getRawY(),
				location[0], location[0] + relative_layout_surfaceView.getWidth(),
				location[1], location[1] + relative_layout_surfaceView.getHeight());

		// Focus and metering areas are set only when the device reports support for at least one
		// of each.
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		if (parameters.getMaxNumFocusAreas() > 0) {
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			focusAreas.add(new Camera.Area(focusRect, 1000));
			parameters.setFocusAreas(focusAreas);
		}

		if (parameters.getMaxNumMeteringAreas() > 0) {
			List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
			meteringAreas.add(new Camera.Area(meteringRect, 1000));
			parameters.setMeteringAreas(meteringAreas);
		}
		camera.setParameters(parameters);

		// Focus runs only while the live preview shows; otherwise the stored photo stays visible
		// and the focus frame is cleared.
		if (surfaceView.getVisibility() == View.VISIBLE) {
			autoFocus(this);
		} else {
			surfaceView.setVisibility(View.GONE);
			surfaceView.setEnabled(false);
			surfaceView_img.setVisibility(View.VISIBLE);
			setFocusView();

		}

	}

	/**
	 * canFocus works as a one-shot latch. It is cleared here and set again in onAutoFocus, so taps
	 * during a running focus cycle start no second one.
	 */
	public void autoFocus(Context context) {
		if (canFocus) {
			canFocus = false;// 对焦结束前不再重复对焦
			camera.autoFocus(this);
		}
	}

	/**
	 * Maps a screen point into the camera's -1000..1000 area space spanning the preview. Example:
	 * a preview from 0 to 1000 wide gives unitx 0.5. A tap at x 500 with areaWidth 100 then gives
	 * left (500-50-500)/0.5 = -100, and right -100+200 = 100.
	 */
	public Rect calculateTapArea(int focusWidth, int focusHeight,
			float areaMultiple, float x, float y, int previewleft,
			int previewRight, int previewTop, int previewBottom) {
		int areaWidth = (int) (focusWidth * areaMultiple);
		int areaHeight = (int) (focusHeight * areaMultiple);
		int centerX = (previewleft + previewRight) / 2;
		int centerY = (previewTop + previewBottom) / 2;
		double unitx = ((double) previewRight - (double) previewleft) / 2000;
		double unity = ((double) previewBottom - (double) previewTop) / 2000;
		int left = clamp(
				(int) (((x - areaWidth / 2 - centerX) / unitx)),
				-1000, 1000);
		int top = clamp((int) (((y - areaHeight / 2 - centerY) / unity)),
				-1000, 1000);
		// right and bottom build on the already clamped left and top, so an area at the low edge
		// keeps its full size while one at the high edge is cut off at 1000.
		int right = clamp((int) (left + areaWidth / unitx), -1000, 1000);
		int bottom = clamp((int) (top + areaHeight / unity), -1000, 1000);

		return new Rect(left, top, right, bottom);
	}

	public int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * Runs for taps, for setSelection calls from swipes and for the initial selection. It stores
	 * the slot used by the next capture and repaints so the label highlight follows select_item.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		this.position = position;
		select_item = position;
		surfaceView.setVisibility(View.VISIBLE);
		surfaceView_img.setVisibility(View.GONE);

		adapter.notifyDataSetChanged();
		// 如果图片为空的话，显示出可以拍照的surfaceview
		if (adapter.getItem(position) == null) {
			isClick = true;
			canFocus = true;
			autoFocus(this);
			btn_takephoto.setEnabled(true);
			btn_takephoto.setBackgroundResource(R.drawable.paizhao);
		} else {
			// This call relies on the current canFocus, so it does nothing if a focus cycle is
			// still running.
			autoFocus(this);
			surfaceView.setVisibility(View.VISIBLE);
			surfaceView_img.setVisibility(View.GONE);
			// In live mode a filled slot can be shot again; in review mode its photo is shown in
			// place of the preview and the shutter is disabled.
			if (flag == 0) {
				isClick = true;
				canFocus = true;
				surfaceView.setVisibility(View.VISIBLE);
				surfaceView_img.setVisibility(View.GONE);
				relative_layout_surfaceView.setOnTouchListener(onTouchListener);
				btn_takephoto.setEnabled(true);
				btn_takephoto.setBackgroundResource(R.drawable.paizhao);
			} else {
				isClick = false;
				canFocus = false;
				surfaceView.setVisibility(View.GONE);
				surfaceView_img.setVisibility(View.VISIBLE);
				surfaceView_img.setImageBitmap(adapter.getItem(position));
				System.out.println("surfaceView_img宽"
						+ surfaceView_img.getWidth() + "高"
						+ surfaceView_img.getHeight());

				btn_takephoto.setEnabled(false);
				btn_takephoto
						.setBackgroundResource(R.drawable.paizhao_dj);
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			mode = MODE.FOCUSED;
			
			view_focus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_focus_focused));
		} else {
			mode = MODE.FOCUSFAIL;
			view_focus.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_focus_failed));
		}
		setFocusView();
		canFocus = true;
	}

	// 延时清除对焦框
	private void setFocusView() {

		// The Handler is created on the calling thread, here the main thread, so the clearing runs
		// there.
		new Handler().postDelayed(new Runnable() {     
			public void run() {
				view_focus.setBackgroundDrawable(null);
			}

		}, 500);

	}

	private enum MODE {
		NONE, FOCUSING, FOCUSED, FOCUSFAIL
	};

	/**
	 * Blocks focus, then fires the capture only if more than 2 seconds have passed since the last
	 * guarded action. isSelect is set first, so gallery swipes are swallowed until the picture
	 * callback clears it.
	 */
	public void takePhoto() {
		canFocus = false;
		if (System.currentTimeMillis() - mCreateTime > 2000) {
			isSelect = true;
			Mybuttonclicklistener listener = new Mybuttonclicklistener();
			listener.onClick(btn_takephoto);
			mCreateTime = System.currentTimeMillis();
		}

	}

	/**
	 * 拍照按钮的监听器
	 */
	private class Mybuttonclicklistener implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// Shutter and raw callbacks are null; only the JPEG callback is used.
				camera.takePicture(null, null, new PictureCallbackofme());
			} catch (Exception e) {
				System.out.println("异常信息" + e);
				// No picture comes, so gallery swipes are allowed again.
				isSelect = false;
			}
		}
	}

	/**
	 * 照相功能核心的类
	 */
	private class Myholdercallback implements SurfaceHolder.Callback {
		/**
		 * Opens the first back-facing camera, binds it to this surface, applies sizes and enables
		 * touch-to-focus on the preview layout.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				initCamera();
				relative_layout_surfaceView
						.setOnTouchListener(onTouchListener);
				camera.setDisplayOrientation(90);// 常用相机都是在横屏状态下获取画面，但竖屏拍摄，需要设定旋转90°
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				// A camera that could not be opened stays null and has no preview.
				if (camera != null) {
					camera.startPreview();
					camera.setDisplayOrientation(90);
				}
				return;
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
		/**
		 * Sets preview and picture size to the same 16:9 size picked by getPreviewSize. Because
		 * the display is turned 90 degrees, it swaps width and height for the view. It then
		 * applies JPEG settings, starts the preview and begins the first focus cycle.
		 */
		private void initCamera() {
				parameters = camera.getParameters();
				List<Camera.Size> supportedPreviewSizes = parameters
						.getSupportedPreviewSizes();				
				// 选取宽度大于1200且比例为16:9的预览尺寸
				previewSize = getPreviewSize(supportedPreviewSizes, 1200);
				parameters.setPreviewSize(previewSize.width,  previewSize.height);
				
				
				System.out.println("预览宽"+previewSize.width+"高"+previewSize.height);
				parameters.setPictureSize(previewSize.width,previewSize.height);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,0);
				// Centres the rotated view. Example: preview 1280x720 on a screen 1080 wide gives
				// a view 720 wide and 1280 tall, with a left margin of 540-360 = 180.
				lp.setMargins(width/2 - previewSize.height/2, 0, 0, 0);
				lp.width = previewSize.height;
				lp.height = previewSize.width;
				surfaceView.setLayoutParams(lp);
				// The surface buffer keeps the camera's landscape size, while the view's swapped
				// size shows it turned to portrait.
				holder.setFixedSize(previewSize.width,
						previewSize.height);
				parameters.setPictureFormat(ImageFormat.JPEG);
				// JPEG quality on the 0 to 100 scale.
				parameters.setJpegQuality(75);
				camera.setParameters(parameters);
				camera.startPreview();

				autoFocus(VechileTakePhotoActivity.this);
		}

		/**
		 * Releasing here frees the camera whenever the surface goes away; surfaceCreated opens it
		 * again when the surface returns.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Returns the index of the first size whose width equals the screen width, or the middle index
	 * when none does. Example: five sizes with no match give index 2.
	 */
	private int getPictureSize(List<Camera.Size> sizes) {
		WindowManager wm = this.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int index = -1;
		for (int i = 0; i < sizes.size(); i++) {
			if (Math.abs(screenWidth - sizes.get(i).width) == 0) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			index = sizes.size() / 2;
		}
		return index;
	}

	/**
	 * Scales to exactly w by h, changing the aspect ratio if needed; a zero target or a null
	 * source returns src unchanged. Example: 400x300 to 200x200 scales by 0.5 and 0.667.
	 */
	public static Bitmap scaleWithWH(Bitmap src, double w, double h) {
		if (w == 0 || h == 0 || src == null) {
			return src;
		} else {
			// 记录src的宽高
			int width = src.getWidth();
			int height = src.getHeight();
			// 创建一个matrix容器
			Matrix matrix = new Matrix();
			// 计算缩放比例
			float scaleWidth = (float) (w / width);
			float scaleHeight = (float) (h / height);
			// 开始缩放
			matrix.postScale(scaleWidth, scaleHeight);
			// 创建缩放后的图片
			return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
		}
	}

	// 增加水印文字
	public static Bitmap drawTextToBitmap(Context gContext, Bitmap bitmap, String gText) {

		// Draws gText in red at 25 px on a mutable copy and returns the copy, leaving the input
		// bitmap as it was. A bitmap without a config is copied as RGB_565.
		Bitmap.Config bitmapConfig = bitmap.getConfig();

		// set default bitmap config if none

		if (bitmapConfig == null) {

			bitmapConfig = Bitmap.Config.RGB_565;

		}

		// resource bitmaps are imutable,

		// so we need to convert it to mutable one

		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);

		// new antialised Paint

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(Color.RED);

		// text size in pixels

		paint.setTextSize(25);

		paint.setDither(true);

		paint.setFilterBitmap(true);

		// draw text to the Canvas at (50, 50)

		Rect bounds = new Rect();

		paint.getTextBounds(gText, 0, gText.length(), bounds);

		 int x = 50;
		
		 int y = 50;

		// y is the text baseline, so the glyphs rise above row 50.
		canvas.drawText(gText, x, y, paint);

		return bitmap;

	}

	// 添加图片
	private Bitmap createWaterMaskImage(Context gContext, Bitmap src,
			Bitmap watermark) {

		// Returns a new RGB_565 bitmap the size of src, with src drawn at the origin and the
		// watermark over it at offset 20,20; a null src returns null.
		String tag = "createBitmap";

		Log.d(tag, "create a new bitmap");

		if (src == null) {

			return null;

		}

		int w = src.getWidth();

		int h = src.getHeight();

		int ww = watermark.getWidth();

		int wh = watermark.getHeight();

		// create the new blank bitmap

		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);// 创建一个新的和SRC长度宽度一样的位图

		Canvas cv = new Canvas(newb);

		// draw src into

		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src

		// draw watermark into

		cv.drawBitmap(watermark, 20, 20, null);// 在src的左上角画入水印

		// save all clip

		cv.save(Canvas.ALL_SAVE_FLAG);// 保存

		// store

		cv.restore();// 存储

		return newb;

	}

	private class PictureCallbackofme implements Camera.PictureCallback {
		/**
		 * Runs once per capture with the JPEG bytes. It saves, decodes, rotates, watermarks and
		 * uploads them into the current slot, refreshes the thumbnail, and restarts the preview,
		 * which takePicture stops.
		 */
		public void onPictureTaken(byte[] data, Camera camera) {
			String sd = StoragePathUtils.getStoragePaths(
					VechileTakePhotoActivity.this)[0];
			if (sd != null) {
				// Files are named by capture time in milliseconds under the first storage path's
				// ixdarel folder.
				File folder = new File(sd + "/" + APP_FOLDER_NAME);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				File file = new File(folder, System.currentTimeMillis()
						+ ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					mOutPutFileUri = Uri.fromFile(file);
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
					// 存储相机拍摄图片路径
					pic = file.getAbsolutePath();
					System.out.println("得到的图片路径" + pic);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Purgeable RGB_565 decoding uses 2 bytes per pixel instead of 4 for
					// ARGB_8888.
					opts.inPurgeable = true;
					opts.inJustDecodeBounds = false;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap;
					bitmap = BitmapFactory.decodeFile(pic, opts);
					
					// 确定旋转方向
					Matrix matrix = new Matrix();
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Landscape (isRotation 0) turns 180 degrees only for raw angles 46 to 134,
					// otherwise 0. Portrait turns 270 for angles 135 to 225, otherwise 90.
					// Example: upright portrait at 10 degrees gives isRotation 1 and a 90-degree
					// turn.
					if (isRotation == 0) {
						if (mRotation > 45 && mRotation < 135) {
							System.out.println("方法过来了" + mRotation);
							matrix.setRotate(180);
						} else {
							matrix.setRotate(0);
						}
					} else {
						if ((mRotation >= 135) && (mRotation <= 225)) {
							matrix.setRotate(270);
						} else {
							matrix.setRotate(90);
						}
					}
					// cache holds the full-size rotated and watermarked bitmap; it is the one
					// uploaded and the one handed to the photo viewer.
					cache = Bitmap.createBitmap(bitmap, 0, 0, width, height,
							matrix, true);
					// 生成含水印的图片
					cache = drawTextToBitmap(getApplicationContext(), cache, "示例车行");

					// The unrotated decode is freed once the rotated, watermarked copy exists.
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					// Resets this slot's failure count, so the new photo gets its own three tries.
					uploadFailures[position] = 0;
					uploadFile(cache, position);
					System.out.println("照片宽" + cache.getWidth() + "高"
							+ cache.getHeight());

					isClick = false;

					surfaceView.setVisibility(View.VISIBLE);
					// Thumbnails decode at a quarter of the width and height, about 1/16 of the
					// pixels.
					opts.inSampleSize = 4;
					adapter.setItemImage(position,
							BitmapFactory.decodeFile(pic, opts));
					adapter.notifyDataSetChanged();
					iv_show_photo.setImageBitmap(BitmapFactory.decodeFile(pic,
							opts));
					opts.inJustDecodeBounds = true;

					// The finish button appears after the first successful save and is wired to
					// the titlebar_next_button case.
					mTitleBar.showNextButton(true);
					mTitleBar.setNextButton("完成");
					addClickListener(R.id.titlebar_next_button);
					
					mTitleBar.getLl().setPadding(0, 5, 20, 5);
					// 拍照后重新开启预览
					camera.startPreview();
					canFocus = true;
					autoFocus(VechileTakePhotoActivity.this);
					isClick = true;
					relative_layout_surfaceView
							.setOnTouchListener(onTouchListener);
					// isSelect is cleared here or after a failed save. Until then, gallery
					// swipes are swallowed by mOnTouchListener.
					isSelect = false;
				} catch (Exception e) {
					e.printStackTrace();
					// The preview goes on and the gallery swipes again after a failed save.
					camera.startPreview();
					isSelect = false;
					return;
				}
			}
		}
	}

	/**
	 * Latest full-size photo; recycled in onDestroy.
	 */
	private Bitmap cache;

	/** Failed uploads of each slot's latest photo; a new photo starts again from none. */
	private int[] uploadFailures = new int[12];

	// 上传图片，失败时重新上传
	public void uploadFile(Bitmap bitmap, int position) {
		// The slot comes back in both callbacks: failed receives it as p, and complete reads it
		// from the reply's position field. Results therefore land in the right slot even after the
		// user has moved to another one.
		if (bitmap != null) {
			UploadFileProvider.uploadFile(this, position, bitmap,
					new HttpResponseHandler() {
						@Override
						public void failed(int p, String reason) {
							// A failure uploads the same bitmap for the slot reported back again a
							// second later, up to three tries in all, while the screen stays open.
							toastMsg("第"+(p+1)+"个位置上传图片失败！");
							// Example: the first and second failures reschedule, and the third
							// stops. Counts are kept per slot in uploadFailures.
							if (++uploadFailures[p] < 3) {
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (!isFinishing()) {
											uploadFile(bitmap, p);
										}
									}
								}, 1000);
							}
						}

						@Override
						public void complete(JSONObject data) {
							System.out.println("图片地址:"+data.toJSONString());
							// Only the first file's url is kept; a reply without files leaves the
							// slot empty, so isFull stays false for it.
							JSONArray jsonArray = data.getJSONArray("files");
							if (jsonArray != null && jsonArray.size() > 0) {
								JSONObject obj = jsonArray.getJSONObject(0);
								url = obj.getString("url");
								int p = data.getIntValue("position");
								savePhoto[p] = url;
								toastMsg("第"+(p+1)+"个位置上传图片成功！");
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The orientation listener started in onInit stops with the screen.
		mOrientationListener.disable();
		if (cache != null) {
			// 回收并且置为null
			if (!cache.isRecycled()) {
				cache.recycle();
				cache = null;
			}
		}
	}

	/**
	 * Holds twelve fixed slots; getCount returns 12 however many hold thumbnails.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * mImages holds the thumbnails set after each shot; mImgView keeps the last view built for
		 * each slot so setImgVisibility can toggle it.
		 */
		private Bitmap[] mImages = new Bitmap[12];
		private ImageView[] mImgView = new ImageView[12];

		public ImageAdapter(Context c) {
			this.mContext = c;
		}

		@Override
		public int getCount() {
			return mImages.length;

		}

		@Override
		public Bitmap getItem(int position) {
			return mImages[position];
		}

		public void setItemImage(int position, Bitmap btm) {
			mImages[position] = btm;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private int imgVisibility = View.INVISIBLE;

		/**
		 * Records the visibility for later getView calls and applies it to existing slot views,
		 * creating 250x250 placeholders for slots not built yet.
		 */
		public void setImgVisibility(int visible) {
			this.imgVisibility = visible;
			for (int i = 0; i < 12; i++) {
				if (mImgView[i] == null) {
					LinearLayout.LayoutParams layoutParams_txt = new LinearLayout.LayoutParams(
							250, 250);
					ImageView image = new ImageView(mContext);
					image.setAdjustViewBounds(true);
					image.setLayoutParams(layoutParams_txt);
					image.setBackgroundResource(R.drawable.image_selector);
					image.setVisibility(imgVisibility);
					mImgView[i] = image;
				}
				mImgView[i].setVisibility(imgVisibility);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new column is built on every call: thumbnail, selector dot and slot label, with
			// the label in the highlight colour when position equals select_item.
			LinearLayout lLayout = new LinearLayout(mContext);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			lLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams lLayoutlayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lLayout.setLayoutParams(lLayoutlayoutParams);
			WindowManager mWm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			int height = mWm.getDefaultDisplay().getHeight(); 
			// Sizes the thumbnail from the screen height. Example: 1920 high gives 320 and 180,
			// passed as width 320 and height 180, a landscape-shaped frame.
			int imageHeight = height/6;
			int imageWidth = imageHeight*9/16;
			LinearLayout.LayoutParams layoutParams_txt = new LinearLayout.LayoutParams(
					imageHeight,imageWidth);
			image = new ImageView(mContext);
			
			image.setLayoutParams(layoutParams_txt);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(R.drawable.image_selector);
			image.setVisibility(imgVisibility);
			mImgView[position] = image;
			image.setPadding(5, 5, 5, 5);
			// Empty slots show the default image; filled ones clear it before the bitmap is set.
			if (mImages[position] == null) {
				image.setImageResource(R.drawable.default_img);
			} else {
				image.setImageResource(0);
				image.setImageBitmap(mImages[position]);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					10, 10);
			ImageView image_selector = new ImageView(mContext);
			image_selector.setLayoutParams(layoutParams);
			image_selector.setBackgroundResource(R.drawable.oval_selector);
			layoutParams.setMargins(0, 4, 0, 4);
			// The index here defines each slot's meaning: 0 is the plate photo, 1 to 8 go around
			// the car's exterior, then console, interior and detail.
			String[] defaultGrid = { "车牌号", "正前照", "左前侧照", "正左照", "左后侧照", "正后照",
					"右后侧照", "正右照", "右前侧照", "中控台", "内饰图", "细节" };
			tv = new TextView(mContext);
			tv.setText(defaultGrid[position]);
			tv.setTextColor(Color.parseColor("#DDDDDD"));
			if (select_item == position) {
				tv.setTextColor(Color.parseColor("#F8C31C"));
			} else {
				tv.setTextColor(Color.parseColor("#DDDDDD"));
			}
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			lLayout.addView(image);
			lLayout.addView(image_selector);
			lLayout.addView(tv);
			lLayout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return lLayout;
		}

	}
	// gallery 手指滑动切换照片位置的监听
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While a capture is pending, every touch is swallowed.
			if (isSelect == false) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float lastX = event.getX();
					// 判断滑动的方向
					if (lastX > downX) {
						if (select_item > 0) {
							select_item--;
							gallery.setSelection(select_item);
						} else {
							toastMsg("已经是第一张");
						}
					}
					if (lastX < downX) {
						if (select_item < 11) {
							select_item++;
							gallery.setSelection(select_item);
						} else {
							toastMsg("到了最后一张");

						}
					}
					break;
				}
				return true;
			} else {
				return true;
			}
		}
	};

	// 点击预览区域显示对焦框并对焦
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_takephoto.setClickable(false);
				int width = view_focus.getWidth();
				int height = view_focus.getHeight();
				if (isClick) {
					if (surfaceView.getVisibility() == View.VISIBLE) {
						view_focus.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.ic_focus_focusing));
						// Event coordinates are relative to the touched layout, and the frame is
						// centred on them.
						view_focus.setX(event.getX() - width / 2);
						view_focus.setY(event.getY() - height / 2);
					} else {
						setFocusView();
					}
				} else {
					setFocusView();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mode = MODE.FOCUSING;
				if (isClick) {
					focusOnTouch(event);
				}
				btn_takephoto.setClickable(true);
			}
			return true;
		}
	};

	// 录入车数据
	public void InputCarMethod() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("plate", plateNumber);
		map.put("imgUrl",savePhoto[0] + ";"
				+ savePhoto[1] + ";" + savePhoto[2] + ";" + savePhoto[3]
			    + ";" + savePhoto[4] + ";" + savePhoto[5] + ";" + savePhoto[6]
		        + ";" + savePhoto[7] + ";" + savePhoto[8] + ";" + savePhoto[9]
		        + ";" + savePhoto[10] + ";" + savePhoto[11]);
		HttpMethod method = new HttpMethod(
				"http://api.example/interface/devicess.do?reqCode=insertDevice", map);
		// The reply is delivered to the method subscribed under the tag input.
		mHttpPublisher.sendRequest(method, "input");
	}

	@Subscriber(tag = "input")
	private void InputCarResult(HttpMethod method) {
		loadFinish();
		String error = method.data().getString("errCode");
		String append = method.data().getString("append");
		if ("0".equals(error)) {
			toastMsg("录入成功!");
			IndexActivity.isSucceed = true;
			UploadFileProvider.cancleUpload();
			System.out.println("清除数据了");
			finish();
		} else {
			if ("2005".equals(error)) {
				toastMsg("信息已存在,请重新录入");
			}
		}
	}

	@Override
	public void OrientationChanged(int orientation) {
		isRotation = orientation;
		System.out.println("旋轉" + isRotation);
	}

	/**
	 * Current slot index; the picture callback files each shot under the value it holds when the
	 * callback runs.
	 */
	private int position;
	private Camera camera;
	private String pic;
	private boolean isChecked = true;
	private ImageView iv_show_photo;
	private ImageView iv_check;
	private Button btn_takephoto;
	private RelativeLayout relative_layout_surfaceView;
	private RelativeLayout layout_surface;
	private ImageView surfaceView_img;
	private Uri mOutPutFileUri;

	private int sdk = 3;

	/** 对焦状态 **/
	private MODE mode = MODE.NONE;
	private Camera.Parameters parameters;

	private Camera.Size size;
	private Camera.Size previewSize;

	private int height;
	private int width;
	private HttpPublisher mHttpPublisher = new HttpPublisher();

	private Gallery gallery;

	private boolean isSelect = false;// 拍照过程中为true，此时屏蔽gallery滑动

	private float downX;

	/** 窗体大小的宽度 **/
	private int viewWidth = 0;
	/** 窗体大小的高度 **/
	private int viewHeight = 0;
	private SurfaceHolder holder;
	/**
	 * 控制是否可以被点击
	 */
	private boolean isClick = true;

	private ImageView image;

	private Bitmap carmera_cache;


	/**
	 * Uploaded URL for each slot, filled by upload completion and read by isFull and
	 * InputCarMethod.
	 */
	private String[] savePhoto = new String[12];
	private AlertDialog.Builder builder;// 提示框
	private AlertDialog.Builder builder5;// 照片全部上传后的完成确认提示框
	private AlertDialog.Builder mBuilder;// 照片未全部完成时的完成确认提示框
	private AlertDialog.Builder aBuilder;// 退出提示框
	private ImageAdapter adapter;
	private String url;
	/**
	 * 0 is live mode and 1 is review mode; iv_check toggles it.
	 */
	private int flag = 0;
	private TextView tv;
	/**
	 * Time of the last guarded action, shared by the shutter and both title-bar buttons for the
	 * 2-second guard.
	 */
	private long mCreateTime = 0;
	/**
	 * Pending upload count, captured when an exit or finish dialog opens.
	 */
	private int mSize;
	private View view_focus;
	private TitleBar mTitleBar;
	/**
	 * 按宽度对预览尺寸排序
	 */
	private CameraSizeComparator sizeComparator = new CameraSizeComparator();
	/* 屏幕当前的状态的一个标志位 */
	private boolean mScreenProtrait = true;// 记录上一个的位置
	private boolean mCurrentOrient = false;// 记录当前的旋转位置

	/**
	 * Starts at 1, portrait, until the orientation listener reports a change.
	 */
	private int isRotation = 1;

	/**
	 * Focus latch: autoFocus clears it and onAutoFocus sets it again.
	 */
	private boolean canFocus = true;

	private SurfaceView surfaceView;

}
