/*
 * Posts a map as a UTF-8 form body to a URL and returns the response body as a string. It throws
 * on any status other than 200 and on I/O failure.
 */
package com.mideria.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WebServiceUtil {
	private static final String ENCODING = "UTF-8";
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 以表单方式POST提交数据，返回服务器的应答内容
	 */
	public static String submitDataByDoPost(Map<String, String> params, String url) throws Exception {
		StringBuilder body = new StringBuilder();
		// Keys and values are URL-encoded and joined with &. For example, {a="x y", b=null}
		// becomes a=x+y&b=, with the null value sent as empty. The order follows the map's
		// iteration order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), ENCODING));
		}
		byte[] data = body.toString().getBytes(ENCODING);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
			// The body length is known up front, so the body streams without buffering and
			// Content-Length is set.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString(ENCODING);
		} finally {
			conn.disconnect();
		}
	}
}
