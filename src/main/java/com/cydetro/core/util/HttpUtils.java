/*
 * Sends a GET with optional query text, reads the whole response body and decodes it as UTF-8. A
 * connection or read failure, or an error status, reaches the caller as an exception.
 */
package com.cydetro.core.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.springframework.stereotype.Component;

/**
 * HTTP请求工具
 */
@Component
public class HttpUtils {

	/**
	 * GET请求，返回响应体文本
	 * @param url 地址
	 * @param params 查询参数，如 a=1&b=2
	 */
	public String get(String url, String params) throws Exception {
		String target = url;
		if (null != params && params.length() > 0) {
			// Joins with "?" or "&" depending on whether the url already has a query: "/p?x=1"
			// with "a=1" becomes "/p?x=1&a=1".
			target += (url.indexOf('?') < 0 ? "?" : "&") + params;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setRequestMethod("GET");
		// Connecting may take up to 5 s and each read may wait up to 10 s; going past either
		// throws.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		// For a status of 400 or above, getInputStream throws instead of returning the error body.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			// The response's declared charset is not consulted.
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on failure.
			connection.disconnect();
		}
	}
}
