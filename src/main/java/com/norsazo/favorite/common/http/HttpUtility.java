/*
 * Sends one HTTP request with HttpURLConnection and returns the response body as UTF-8 text.
 * openUrl picks the body format from the method and the parameters, writes the body, then reads
 * either the normal stream or the error stream. A status of 400 or more, or any other failure,
 * becomes a DiguException.
 */
package com.norsazo.favorite.common.http;

import android.content.Context;

import com.norsazo.favorite.common.util.DiguException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP 请求：GET，表单或 multipart 的 POST
 */
public class HttpUtility {
	/**
	 * Separates the multipart parts, so it must not appear inside the content of any part.
	 */
	private static final String BOUNDARY = "----DiguFormBoundary7MA4YWxk";

	public static String get(Context context, String url) throws DiguException {
		return openUrl(context, url, "GET", null);
	}

	/**
	 * "POST" sends a form body, or multipart when a "pic" parameter names a file; "SINA_POST"
	 * always sends multipart with its text parts as given.
	 */
	public static String openUrl(Context context, String url, String method, PostParameter[] params) throws DiguException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The call fails after ten seconds without a connection or twenty seconds without
			// data.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (!"GET".equals(method)) {
				boolean multipart = "SINA_POST".equals(method);
				// params must not be null for any method other than GET, because this loop reads
				// them; for GET they are ignored.
				for (PostParameter p : params) {
					multipart |= "pic".equals(p.getName());
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
						: "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(multipart ? multipartBody(params) : formBody(params).getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// Below 400 the body comes from the input stream, otherwise from the error stream,
			// which can be null and then gives an empty body.
			InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = is == null ? "" : new String(readAll(is), "UTF-8");
			if (code >= 400) {
				throw new DiguException(body, code);
			}
			return body;
		} catch (DiguException e) {
			throw e;
		} catch (Exception e) {
			throw new DiguException(e);
		}
	}

	private static String formBody(PostParameter[] params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (PostParameter p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Name and value are encoded separately, so a=1 and b="x y" become a=1&b=x+y; a null
			// value is sent as an empty one.
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] multipartBody(PostParameter[] params) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (PostParameter p : params) {
			out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
			if ("pic".equals(p.getName())) {
				File file = new File(p.getValue());
				out.write(("Content-Disposition: form-data; name=\"pic\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory, like the rest of the body, before anything
				// is sent.
				out.write(readAll(new FileInputStream(file)));
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n"
						+ (p.getValue() == null ? "" : p.getValue())).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with two dashes to mark the last part.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}
}
