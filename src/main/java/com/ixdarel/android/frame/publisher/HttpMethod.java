/*
 * Pairs one request's URL and form parameters with the parsed JSON reply; HttpPublisher fills the
 * reply through the package-private setData before posting this object, so data() stays null until
 * then.
 */
package com.ixdarel.android.frame.publisher;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 一次网络请求：地址、表单参数和服务器的应答
 */
public class HttpMethod {

	private String url;
	private Map<String, String> params;
	private JSONObject data;

	public HttpMethod(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParam() {
		return params;
	}

	/**
	 * 服务器应答，请求完成前为null
	 */
	public JSONObject data() {
		return data;
	}

	void setData(JSONObject data) {
		this.data = data;
	}
}
