/*
 * Sends GET requests for a gift code or a compensation claim to serverUrl and returns the response
 * body as a UTF-8 string. Both public methods URL-encode every argument into the query and hand
 * the path to get, which turns any IOException into an empty string. serverUrl is read on each
 * request, so reassigning it redirects all later calls.
 */
package com.lordarex.RoomEscape4.mi.egame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 游戏服务器请求
 */
public class HttpURLConnectionTool {
	/** 服务器地址 */
	public static String serverUrl = "http://127.0.0.1:8080/";

	/** 礼包兑换码 */
	public static String httpURLConectionGET_CODE(String code) {
		return get("code?code=" + encode(code));
	}

	/** 补偿申请 */
	public static String httpURLConectionGET_COMP(String qq, String cont, String exchid) {
		return get("comp?qq=" + encode(qq) + "&cont=" + encode(cont) + "&exchid=" + encode(exchid));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	/** GET的返回内容，连不上或没有回应时返回"" */
	private static String get(String path) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			// Five-second connect and read limits make a dead or stalled server end in the
			// empty-string answer instead of blocking the caller indefinitely.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
