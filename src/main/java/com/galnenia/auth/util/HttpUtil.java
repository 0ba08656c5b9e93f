/*
 * A wrapper over HttpURLConnection for the sign-in calls. The request wrappers all go through
 * request, which sends a GET or a UTF-8 form POST with the shared User-Agent and an optional
 * cookie, and returns the body only on status 200. The wrappers log a failure and return null or
 * an empty string, so callers check the result instead of catching exceptions. Requests made
 * before setAppInfo go out with the bare default agent.
 */
package com.galnenia.auth.util;

import android.os.Build;

import com.galnenia.auth.AuthConst;
import com.galnenia.auth.GalneniaAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls to the sign-in servers.
 */
public class HttpUtil {

	/**
	 * Static and shared by all requests, and setAppInfo replaces it. For example, package
	 * com.example.game at version 42 gives com.example.game/42 (Android release; GalneniaAuth
	 * SDK_VERSION).
	 */
	private static String userAgent = "GalneniaAuth";

	public static void setAppInfo(String packageName, long versionCode) {
		userAgent = packageName + "/" + versionCode + " (Android " + Build.VERSION.RELEASE + "; GalneniaAuth "
				+ GalneniaAccount.SDK_VERSION + ")";
	}

	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * POSTs the form parameters and parses the answer; null when the request or the parse fails.
	 */
	public static JSONObject requestJson(String url, String params) {
		try {
			// A body that is not JSON, such as an HTML page, throws JSONException and also yields
			// null.
			return new JSONObject(request(url, params, null));
		} catch (IOException | JSONException e) {
			debugLog("requestJson failed " + url + " " + e);
			return null;
		}
	}

	/**
	 * A form parameter value, URL-encoded as UTF-8.
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The response body, or "" when the request fails.
	 */
	public static String get(String url) {
		return getWithCookie(url, null);
	}

	public static String getWithCookie(String url, String acsid) {
		try {
			// The cookie header carries only ACSID; for example, acsid abc sends ACSID=abc. A null
			// acsid sends no cookie at all.
			return request(url, null, acsid == null ? null : "ACSID=" + acsid);
		} catch (IOException e) {
			debugLog("get failed " + url + " " + e);
			return "";
		}
	}

	public static String post(String url, String data) {
		try {
			return request(url, data, null);
		} catch (IOException e) {
			debugLog("post failed " + url + " " + e);
			return "";
		}
	}

	/**
	 * Drops the cookies of the HTTP session.
	 */
	public static void clearSession() {
		CookieHandler handler = CookieHandler.getDefault();
		// Only a CookieManager installed as the default handler holds cookies to clear. With no
		// handler, or a handler of another kind, this does nothing.
		if (handler instanceof CookieManager) {
			((CookieManager) handler).getCookieStore().removeAll();
		}
	}

	public static void log(String msg) {
		GalneniaAccount.getInstance().DebugOutput(msg);
	}

	public static void debugLog(String msg) {
		GalneniaAccount.getInstance().DebugOutput(msg);
	}

	// A GET when body is null, else a form POST; fails on any status but 200.
	private static String request(String url, String body, String cookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(AuthConst.TIMEOUT_VALUE);
			conn.setReadTimeout(AuthConst.TIMEOUT_VALUE);
			conn.setRequestProperty("User-Agent", userAgent);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Any status other than 200, even 201 or 204, throws an IOException, so the wrappers
			// report a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			try (InputStream in = conn.getInputStream()) {
				// Collects the whole body in 4096-byte chunks and decodes it as UTF-8 only at the
				// end, so a multi-byte character split across two chunks stays intact.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toString(StandardCharsets.UTF_8.name());
			}
		} finally {
			// Runs on success and on failure alike, so the connection is always released.
			conn.disconnect();
		}
	}
}
