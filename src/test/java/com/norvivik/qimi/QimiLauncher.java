/*
 * A Robolectric entry point that runs as a test. start gives the emulated device an Android ID, an
 * IMEI and every permission the manifest requests, builds WebShowActivity with the given Intent
 * through setup, and drains the main looper. The test method then waits and prints what the
 * WebView loaded and whether the shortcut bridge exists. WebShowActivityTest reuses start and
 * webView, so its tests begin the same way.
 */
package com.norvivik.qimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * 启动入口（不是测试）：在Robolectric上扮演设备和桌面，启动WebShowActivity。
 * mvn -q test -Dtest=QimiLauncher [-Dqimi.url=egret://…] -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口
 */
@RunWith(RobolectricTestRunner.class)
public class QimiLauncher {

	@Test
	public void start() throws Exception {
		//桌面：MAIN启动，或打开快捷方式的egret://地址
		String url = System.getProperty("qimi.url");
		WebShowActivity activity = start(url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url))).get();
		//等统计请求发出
		Thread.sleep(3000);
		ShadowWebView web = shadowOf(webView(activity));
		System.out.println("loaded: " + web.getLastLoadedUrl());
		System.out.println("bridge shortcut: " + web.getJavascriptInterface("shortcut"));
	}

	//设备：设备号、IMEI和清单中的权限；然后启动WebShowActivity
	static ActivityController<WebShowActivity> start(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		// Grants exactly the permissions the app's manifest lists, read back with GET_PERMISSIONS.
		shadowOf(app).grantPermissions(app.getPackageManager()
			.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ActivityController<WebShowActivity> controller = Robolectric.buildActivity(WebShowActivity.class, intent).setup();
		// setup runs create through resume; idling then runs the messages the activity posted to
		// the main looper during those callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(R.id.id_top)).getChildAt(0);
	}
}
