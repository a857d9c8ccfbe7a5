/*
 * Makes blocking HTTP calls over HttpURLConnection with 10-second connect and read timeouts. GET
 * and image download turn any IOException or non-200 status into null, while the multipart upload
 * throws IOException instead. Text responses are read as UTF-8 by read(). Each call disconnects
 * its connection when done.
 */
package com.ixvetor.ktvplantform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * HTTP请求（在子线程中调用）
 */
public class HttpUtils {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GET请求，返回响应内容，失败返回null。查询参数的值在这里做URL编码（调用者拼入的可以是原文，如"杭州"，也可以是已编码的值，如含"&"的关键字）。
	 */
	public static String getHttpRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(encodeQuery(url));
			// Only status 200 counts as success; any other code, including another 2xx, gives
			// null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载图片，失败（包括空地址）返回null
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以multipart/form-data上传文件（字段名file），返回服务器的响应内容
	 */
	public static String postPersonalInfo(String url, File file) throws IOException {
		// The boundary is built from the clock, so it changes from call to call.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Writes the part header, then the raw file bytes, then the closing boundary, which
			// ends with a double dash.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The status is read only after the body has been written and the stream closed; a
			// non-200 becomes an IOException carrying the code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toString("UTF-8");
	}

	private static String encodeQuery(String url) throws IOException {
		int q = url.indexOf('?');
		if (q < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		// Splitting on & means a raw & inside a value would start a new parameter, so such values
		// must arrive already encoded.
		String[] params = url.substring(q + 1).split("&");
		for (int i = 0; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			if (i > 0) {
				sb.append('&');
			}
			if (eq < 0) {
				sb.append(params[i]);
			} else {
				// Decoding before encoding stops a value from being encoded twice: a%26b decodes
				// to a&b and encodes back to a%26b, while a plain value is simply encoded.
				sb.append(params[i], 0, eq + 1)
						.append(URLEncoder.encode(URLDecoder.decode(params[i].substring(eq + 1), "UTF-8"), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
