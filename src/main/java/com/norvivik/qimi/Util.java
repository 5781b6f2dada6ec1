/*
 * Static helpers that read device identifiers (Android ID, Wi-Fi MAC, IMEI) from system services,
 * plus a process-wide cookie map and the statistics urls.
 */
package com.norvivik.qimi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class Util {
	//游戏中心页面的Cookie：url → Cookie串，页面加载完成时记录
	public static Map<String, String> cookies = new HashMap<String, String>();
	//统计地址
	public static final String URL_STATISTICS_GAME_OPEN = "http://gamecenter.example/statistics/game_open";
	public static final String URL_STATISTICS_ICON_OPEN = "http://gamecenter.example/statistics/icon_open";

	public static String getAndroidId(Context context){
		// Reads the per-device secure setting; under QimiLauncher this is the value it writes
		// before the activity starts.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMacAddress(Context context){
		// Gets the Wi-Fi service through the application Context, whatever Context the caller
		// passes.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	//缺少权限时抛出SecurityException，由调用者提示
	public static String getIMEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
