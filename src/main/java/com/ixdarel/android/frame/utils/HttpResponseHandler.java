/*
 * Callback that receives parsed JSON on success, or an int code and message on failure.
 */
package com.ixdarel.android.frame.utils;

import com.alibaba.fastjson.JSONObject;

/****************
 * 
 * 请求响应
 *
 */
public interface HttpResponseHandler {
	
	public void complete(JSONObject data);
	
	public void failed(int Code, String message);
	
}
