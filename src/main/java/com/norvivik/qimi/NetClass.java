package com.norvivik.qimi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetClass {
	/**
	 * HTTP GET，返回内容；失败时返回null
	 */
	public String getRequest(String url){
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(30 * 1000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while((len = in.read(buf)) != -1){
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("utf-8");
		} catch (Exception e) {
			Log.d("qimi_debug", new StringBuilder()
				.append("get failed:").append(url).append(" ").append(e).toString());
			return null;
		} finally {
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}
