/*
 * Uploads bitmaps as JPEG multipart POSTs through one shared Volley queue and counts pending
 * uploads in size. uploadFile creates the queue on first use, encodes the bitmap, queues a request
 * tagged with the URL and increments size. Each response or error reports to the
 * HttpResponseHandler and decrements size. cancleUpload needs the queue to exist, so uploadFile
 * must have run first.
 */
package com.ixdarel.android.frame.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFileProvider {
	public static String url = "http://203.0.113.10:10002/upload";

	static RequestQueue requestQueue = null;

	public static int size = 0;

	public static void uploadFile(final Context context, final int position,
			Bitmap bitmap, final HttpResponseHandler response) {

		try {

			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(context);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			InputStream sbs = new ByteArrayInputStream(baos.toByteArray());

			MutipartRequestParams params = new MutipartRequestParams();
			// The part is named dir, and its file name comes from the current time, so a time of
			// 1234 ms gives 1234.jpg.
			params.put("dir", sbs, System.currentTimeMillis() + ".jpg");// 参数

			baos.flush();
			baos.close();

			sbs.close();

			Response.ErrorListener errListener = new Response.ErrorListener() {
				// The position is passed as the failure code, so the caller can tell which upload
				// failed.
				int poi = position;

				@Override
				public void onErrorResponse(VolleyError error) {
					response.failed(poi, error.getMessage());
					size--;
				}
			};

			MutipartRequest mutiRequest = new MutipartRequest(Request.Method.POST, url,
					new Response.Listener<String>() {

						int poi = position;

						@Override
						public void onResponse(String param) {
							// A body that parses to null counts as a failure with an empty
							// message; otherwise position is added to the JSON before complete is
							// called.
							JSONObject data = JSON.parseObject(param);

							if (data == null) {
								response.failed(poi, "");
								size--;
							} else {
								data.put("position", poi);
								response.complete(data);
								size--;
								System.out.println("减少的"+size);
							}
						}
					}, errListener, params);

			mutiRequest.setTag(url);
			requestQueue.add(mutiRequest);
			// If an IOException is thrown above, nothing is queued, size is unchanged and the
			// handler is never called.
			size++;
			System.out.println("增加的"+size);
		} catch (IOException e) {
			e.printStackTrace();
			if (context != null)
				System.out.println("上传图片失败！");
		}

	}

	public static void cancleUpload() {
		// Volley does not deliver callbacks for cancelled requests, so their decrements never
		// happen and size is reset here instead.
		requestQueue.cancelAll(url);
		size = 0;
	}

	public static int getSize() {
		return size;
	}
}
