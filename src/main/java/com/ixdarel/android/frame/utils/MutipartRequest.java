/*
 * A Volley request that sends the bytes gathered in MutipartRequestParams as multipart/form-data
 * file parts and hands the reply body, as a string, to the listener. getBody writes one part per
 * file, each opened by a boundary line, then the closing boundary; getBodyContentType announces
 * that same boundary so the server can split the parts.
 */
package com.ixdarel.android.frame.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 功能：以 multipart/form-data 上传文件的请求，应答为字符串
 */
public class MutipartRequest extends Request<String> {

	/**
	 * Fixed once when the class loads; it must not occur inside any file's bytes, or the body
	 * would be split there.
	 */
	private static final String BOUNDARY = "----ixdarel" + System.currentTimeMillis();

	private final Response.Listener<String> mListener;
	private final MutipartRequestParams mParams;

	public MutipartRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, MutipartRequestParams params) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (MutipartRequestParams.FilePart file : mParams.files) {
				body.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + file.name + "\"; filename=\"" + file.fileName + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write(file.content);
				body.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends with two dashes; with no files the body is only this
			// line.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return body.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String reply;
		try {
			// Decodes with the charset from the response headers and falls back to the platform
			// default when that charset is unsupported.
			reply = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			reply = new String(response.data);
		}
		return Response.success(reply, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
