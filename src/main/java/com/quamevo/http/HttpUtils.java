/*
 * Fetches a URL with GET and returns the whole body as UTF-8 text, with 10-second connect and read
 * timeouts. Any status other than 200 raises an IOException naming the status and URL, and the
 * connection is disconnected on every path.
 */
package com.quamevo.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求工具
 */
public class HttpUtils {
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 以GET方式请求url，返回应答内容（UTF-8）；连接失败或服务器应答不是200时抛出IOException
	 */
	public static String doGetReturnString(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			// The whole body is buffered in memory before decoding, so the text is decoded in one
			// piece.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
