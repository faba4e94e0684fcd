/*
 * Sends form POST requests through one Volley queue and reports each outcome on the event bus
 * inherited from Publisher, under the caller's tag: the HttpMethod carrying its parsed reply on
 * success, the VolleyError on failure. initialize must run before sendRequest, since the queue is
 * created there; later calls only replace the stored context.
 */
package com.ixdarel.android.frame.publisher;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：网络请求发布者，应答或错误以请求的标记发布到事件总线
 */
public class HttpPublisher extends Publisher {

	private static HttpPublisher instance;

	private RequestQueue mRequestQueue;

	private Context mContext;

	public static HttpPublisher getInstance() {
		if (instance == null)
			instance = new HttpPublisher();
		return instance;
	}

	public void initialize(Context context) {
		mContext = context;
		// The queue is built once from the application context, so it is not tied to the activity
		// that first called initialize.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * 最近一次initialize传入的上下文
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 以表单POST参数，应答解析为JSON后连同请求以tag发布；失败时以同一tag发布VolleyError
	 */
	public void sendRequest(final HttpMethod method, final String tag) {
		StringRequest request = new StringRequest(Request.Method.POST, method.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Subscribers receive the same HttpMethod instance the caller built, now
						// carrying the reply.
						method.setData(JSON.parseObject(response));
						mEventBus.post(method, tag);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mEventBus.post(error, tag);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 表单不能携带null值，空的参数不发送
				Map<String, String> form = new HashMap<String, String>();
				// A null parameter map sends an empty form.
				if (method.getParam() != null) {
					for (Map.Entry<String, String> entry : method.getParam().entrySet()) {
						if (entry.getValue() != null)
							form.put(entry.getKey(), entry.getValue());
					}
				}
				return form;
			}
		};
		mRequestQueue.add(request);
	}
}
