/*
 * Blocking HTTP GET helpers: download streams a url's body into the caller's stream, and
 * getRequest buffers that body and decodes it as UTF-8, logging and returning null on any failure.
 */
package com.norvivik.qimi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetClass {
	/**
	 * HTTP GET，返回内容；失败时返回null
	 */
	public String getRequest(String url){
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			download(url, out);
			return out.toString("utf-8");
		} catch (Exception e) {
			Log.d("qimi_debug", new StringBuilder()
				.append("get failed:").append(url).append(" ").append(e).toString());
			return null;
		}
	}

	/**
	 * HTTP GET，内容写入out
	 */
	public void download(String url, OutputStream out) throws IOException{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 5 s to connect and 30 s for each read; a timeout reaches the caller as an
			// IOException.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(30 * 1000);
			// HttpURLConnection throws here for HTTP error statuses, so those fail like network
			// errors.
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) != -1){
				out.write(buf, 0, len);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
