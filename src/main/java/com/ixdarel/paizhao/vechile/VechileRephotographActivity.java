/*
 * Retakes the photo of one vehicle part: the camera previews on a SurfaceView, a shot is rotated
 * and watermarked, and saving uploads it, then asks the server to store the new URL for record id
 * at part position. The reply comes back on HttpPublisher's event bus tagged UPDATESINGLE and
 * reaches one of two UpdateResult overloads chosen by payload type. On errCode 0 the bitmap,
 * position and URL are posted under VechileSelectPhotoActivity's tag and the activity finishes.
 */
package com.ixdarel.paizhao.vechile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdarel.android.common.HttpUri;
import com.ixdarel.android.frame.event.CommonEvent;
import com.ixdarel.android.frame.publisher.HttpMethod;
import com.ixdarel.android.frame.publisher.HttpPublisher;
import com.ixdarel.android.frame.subscriber.SubscriberActivity;
import com.ixdarel.android.frame.utils.HttpResponseHandler;
import com.ixdarel.android.frame.utils.UploadFileProvider;
import com.ixdarel.paizhao.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 重拍一个部位的照片：拍照、上传、更新服务器记录，再把新照片交给照片浏览页
 */
public class VechileRephotographActivity extends SubscriberActivity {

	private HttpPublisher mHttpPublisher;
	private SurfaceView surfaceView;
	private ImageView surfaceView_img;
	private View btn_takephoto;
	private View cancel;
	private View save;
	private Camera camera;
	private Bitmap cache;// 拍到的照片
	private int position;// 部位位置
	private int id;// 车辆记录id
	private String url;// 上传后的地址

	@Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rephotograph);
		mHttpPublisher = HttpPublisher.getInstance();
		// initialize stores this activity as the publisher's context, replacing any earlier one.
		mHttpPublisher.initialize(this);
		Intent intent = getIntent();
		// Missing extras default to 0.
		position = intent.getIntExtra("position", 0);
		id = intent.getIntExtra("id", 0);
		findViewById(R.id.tv_show_car_part, TextView.class).setText(intent.getStringExtra("showCarPart"));
		surfaceView = findViewById(R.id.surfaceView, SurfaceView.class);
		surfaceView_img = findViewById(R.id.surfaceView_img, ImageView.class);
		btn_takephoto = addClickListener(R.id.btn_takephoto);
		cancel = addClickListener(R.id.cancel);
		save = addClickListener(R.id.save);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				// The camera is opened when the surface is created and released when it is
				// destroyed, so it is held only while the preview surface exists.
				camera = Camera.open();
				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Rotates only the on-screen preview to portrait; the captured image is rotated
				// separately after the shot.
				camera.setDisplayOrientation(90);
				camera.startPreview();
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		});
	}

	@Override
	protected void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_takephoto:
			camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera camera) {
					cache = BitmapFactory.decodeByteArray(data, 0, data.length);
					// A failed decode leaves cache null, and showPhoto(false) keeps the preview
					// controls shown.
					if (cache != null) {
						// turned as the phone is held upright and watermarked, as the capture screen makes the others
						Matrix matrix = new Matrix();
						matrix.setRotate(90);
						cache = VechileTakePhotoActivity.drawTextToBitmap(getApplicationContext(), Bitmap.createBitmap(
								cache, 0, 0, cache.getWidth(), cache.getHeight(), matrix, true), "示例车行");
					}
					showPhoto(cache != null);
				}
			});
			break;
		case R.id.cancel:
			cache = null;
			showPhoto(false);
			// takePicture ends the preview, so it must be restarted before another shot.
			camera.startPreview();
			break;
		case R.id.save:
			// The loading dialog stays up through both the upload and the record update; each path
			// that ends the save calls loadFinish.
			loadStart(null, 0);
			UploadFileProvider.uploadFile(this, position, cache, new HttpResponseHandler() {
				@Override
				public void complete(JSONObject data) {
					// The upload reply must list at least one file; the first file's URL becomes
					// the photo's address.
					JSONArray files = data.getJSONArray("files");
					if (files != null && files.size() > 0) {
						url = files.getJSONObject(0).getString("url");
						UpdateCarMethod();
					} else {
						loadFinish();
						toastMsg("上传图片失败！");
					}
				}

				@Override
				public void failed(int p, String reason) {
					loadFinish();
					toastMsg("上传图片失败！");
				}
			});
			break;
		}
	}

	/**
	 * 拍到照片时显示照片和取消、保存按钮，否则显示预览和拍照按钮
	 */
	private void showPhoto(boolean shown) {
		// The bitmap is set even when the image is hidden, which clears the old photo after
		// cancel, since cache is null then.
		surfaceView_img.setImageBitmap(cache);
		surfaceView_img.setVisibility(shown ? View.VISIBLE : View.GONE);
		surfaceView.setVisibility(shown ? View.GONE : View.VISIBLE);
		btn_takephoto.setVisibility(shown ? View.GONE : View.VISIBLE);
		cancel.setVisibility(shown ? View.VISIBLE : View.GONE);
		save.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * 修改记录中这个位置的照片
	 */
	public void UpdateCarMethod() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject paramJson = new JSONObject();
		paramJson.put("imgUrl", url);
		// id and position go as strings inside one JSON object, sent as the single form field
		// param.
		paramJson.put("id", id + "");
		paramJson.put("no", position + "");
		map.put("param", paramJson.toJSONString());
		HttpMethod method = new HttpMethod(HttpUri.URL_VECHILE_UPDATESINGLE, map);
		mHttpPublisher.sendRequest(method, CommonEvent.UPDATESINGLE);
	}

	@Subscriber(tag = CommonEvent.UPDATESINGLE)
	private void UpdateResult(HttpMethod method) {
		loadFinish();
		// errCode "0" means success; any other value, including a missing one, is shown in the
		// toast.
		String error = method.data().getString("errCode");
		if ("0".equals(error)) {
			JSONObject data = new JSONObject();
			// The bitmap object itself goes into the event, so the receiver gets the photo already
			// in memory.
			data.put("bitmap", cache);
			data.put("position", position);
			data.put("url", url);
			EventBus.getDefault().post(data, VechileSelectPhotoActivity.REQUEST_IMAGE_PATH);
			finish();
		} else {
			toastMsg("更新失败!" + error);
		}
	}

	/**
	 * Same tag as above; the event bus chooses this overload when the posted object is a
	 * VolleyError.
	 */
	@Subscriber(tag = CommonEvent.UPDATESINGLE)
	private void UpdateResult(VolleyError error) {
		loadFinish();
		toastMsg("访问网络异常,请重试");
	}
}
