/*
 * Collects file parts for MutipartRequest; put reads the whole stream into memory at once, so the
 * request body can be rebuilt later from the stored bytes.
 */
package com.ixdarel.android.frame.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：multipart/form-data 请求的文件参数，放入时即读出流的内容
 */
public class MutipartRequestParams {

	static class FilePart {
		final String name;
		final String fileName;
		final byte[] content;

		FilePart(String name, String fileName, byte[] content) {
			this.name = name;
			this.fileName = fileName;
			this.content = content;
		}
	}

	final List<FilePart> files = new ArrayList<FilePart>();

	public void put(String name, InputStream stream, String fileName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// Reads in 8 KB chunks until end of stream; put does not close the stream, so the caller
		// must.
		while ((read = stream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		files.add(new FilePart(name, fileName, out.toByteArray()));
	}
}
