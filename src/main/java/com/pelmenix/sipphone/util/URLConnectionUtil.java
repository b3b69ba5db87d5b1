/*
 * Creates HttpURLConnection objects with one shared setup: 15 s connect and read timeouts, caches
 * off and input on. The POST and PUT builders also turn output on and set the body's content type.
 * None of the builders connects, so callers may still add headers before writing or reading.
 * convertInputStreamToString reads a reply to its end as UTF-8.
 */
package com.pelmenix.sipphone.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections the API client, the server list, the update check and the speed test
 * use. The callers connect, write any body and read the reply themselves.
 */
public class URLConnectionUtil {
	/**
	 * In milliseconds; applies separately to connecting and to each wait for data while reading.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	private static HttpURLConnection open(URL url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		return conn;
	}

	public static HttpURLConnection createGETUrlConnection(String url) throws IOException {
		return open(new URL(url), "GET");
	}

	/** json: the body is JSON text; otherwise it is form text (k=v&k=v). */
	public static HttpURLConnection createPOSTUrlConnection(String url, boolean json) throws IOException {
		HttpURLConnection conn = open(new URL(url), "POST");
		// Output must be on before getOutputStream is called, or writing the body fails.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", json ? "application/json;charset=UTF-8"
				: "application/x-www-form-urlencoded;charset=UTF-8");
		return conn;
	}

	/**
	 * Unlike the other builders, this one takes a URL object rather than a string.
	 */
	public static HttpURLConnection createPUTUrlConnection(URL url) throws IOException {
		HttpURLConnection conn = open(url, "PUT");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		return conn;
	}

	public static HttpURLConnection createDELETEUrlConnection(String url) throws IOException {
		return open(new URL(url), "DELETE");
	}

	public static String convertInputStreamToString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads 4 KB at a time until -1. The bytes are decoded only at the end, so a
			// multi-byte character split across two chunks stays whole.
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed here, also when reading fails, so callers need not close it.
			in.close();
		}
	}
}
