/*
 * Holds one URL and performs a blocking GET on each Connect call with 10-second connect and read
 * timeouts; the callers in PubUtils and UpdateGame run it on a new thread.
 */
package com.jallatro.pay.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP GET 请求
 */
public class HttpConnect {
	private static final String TAG = "XOPayment:HttpConnect";
	private static final int TIMEOUT = 10000;
	private String url;

	public HttpConnect(String url) {
		this.url = url;
	}

	/**
	 * @return 响应内容，失败时为 null
	 */
	public String Connect() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			// Any status other than 200 is logged and returned as null, the same result as a
			// network exception.
			if (status != HttpURLConnection.HTTP_OK) {
				PayLog.Log(TAG, "http " + status + ":" + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			in.close();
			// Decodes the whole body as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			PayLog.Log(TAG, "connect failed:" + url + " " + e);
			return null;
		} finally {
			// disconnect runs on every path, including the early null return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
