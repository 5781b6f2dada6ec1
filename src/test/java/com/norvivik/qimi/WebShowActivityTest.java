/*
 * Robolectric tests of WebShowActivity, each begun through QimiLauncher.start. A local
 * GameCenterStub receives every plain-HTTP request because the JVM proxy properties point at it.
 * Page loads are simulated by calling the shadow WebView's client directly, and main-looper idles
 * run the handler messages those calls post. The stub records requests on its own thread, so
 * request polls for them.
 */
package com.norvivik.qimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.GameCenterStub;

@RunWith(RobolectricTestRunner.class)
public class WebShowActivityTest {
	/**
	 * The url a plain MAIN start loads; other tests also use it as the finished page and the
	 * cookie url.
	 */
	static final String HOME = "http://gamecenter.example/21137?EgretApp=yyqne&EgretIcon=0";
	/**
	 * The device query expected for the ids QimiLauncher.start sets; the MAC's colons appear
	 * URL-encoded as %3A.
	 */
	static final String DEVICE = "dId=a1b2c3d4e5f60718&mac=02%3A00%3A00%3A00%3A00%3A00&imei=860000000000001";
	static GameCenterStub stub;
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<WebShowActivity> controller;
	WebShowActivity activity;
	WebView web;

	//游戏中心服务器的替身，目录中有一张图标和一个APK
	@BeforeClass
	public static void startStub() throws Exception {
		// The stub serves files by url path with any host, so these answer /icon.png and
		// /game.apk.
		Path dir = Files.createTempDirectory("qimi");
		Files.copy(Paths.get("src/main/res/drawable/qimi_logo.png"), dir.resolve("icon.png"));
		Files.write(dir.resolve("game.apk"), "APK".getBytes());
		// Port 0 lets the system pick a free port, read back with getPort for the proxy settings.
		stub = new GameCenterStub(0, dir.toFile());
		Thread server = new Thread(stub);
		// A daemon thread, so the endless accept loop does not keep the JVM alive after the tests.
		server.setDaemon(true);
		server.start();
		// HttpURLConnection reads these properties, so every plain-http request, whatever host it
		// names, goes to the stub with its full url.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
	}

	@Before
	public void clear() {
		// Both are static and outlive a single test, so each test starts with no logged requests
		// and no cookies.
		stub.requests.clear();
		Util.cookies.clear();
	}

	void start(Intent intent) throws Exception {
		controller = QimiLauncher.start(intent);
		activity = controller.get();
		web = QimiLauncher.webView(activity);
	}

	void startMain() throws Exception {
		start(new Intent(Intent.ACTION_MAIN));
	}

	WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	WebShowActivity.CreateJavaScriptInterface bridge() {
		return (WebShowActivity.CreateJavaScriptInterface) shadowOf(web).getJavascriptInterface("shortcut");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	//等替身收到以prefix开头的请求
	static String request(String prefix) throws InterruptedException {
		// Polls 100 times at 50 ms, about 5 s, matching "GET " plus the prefix against the start
		// of each logged request.
		for (int i = 0; i < 100; i++) {
			for (String r : stub.requests) {
				if (r.startsWith("GET " + prefix)) {
					return r;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no request " + prefix + " in " + stub.requests);
	}

	@Test
	public void launcherStartLoadsTheHomePageAndReportsGameOpen() throws Exception {
		startMain();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(View.VISIBLE, visibility(R.id.splash));
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		assertNotNull(bridge());
		// The game-open statistic carries the device query plus the home url, URL-encoded, as its
		// url parameter.
		assertEquals("GET " + Util.URL_STATISTICS_GAME_OPEN + "?" + DEVICE + "&url=" + Uri.encode(HOME), request(Util.URL_STATISTICS_GAME_OPEN));
		request("http://pages.example/page.php?data={'appId':'1003','uid':'yyqne','os':3}");
	}

	@Test
	public void shortcutStartLoadsItsHttpUrlWithTheDeviceIds() throws Exception {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("egret://gamecenter.example/g/5?EgretApp=chanA&EgretIcon=1")));
		String url = "http://gamecenter.example/g/5?EgretApp=chanA&EgretIcon=1";
		assertEquals(url + "&" + DEVICE, shadowOf(web).getLastLoadedUrl());
		assertEquals("GET " + Util.URL_STATISTICS_ICON_OPEN + "?" + DEVICE + "&url=" + Uri.encode(url), request(Util.URL_STATISTICS_ICON_OPEN));
		request("http://pages.example/page.php?data={'appId':'1003','uid':'chanA','os':3}");
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("egret://gamecenter.example/g/5")));
		assertEquals("http://gamecenter.example/g/5?" + DEVICE, shadowOf(web).getLastLoadedUrl());
		//其他域名的地址不打开，改为打开首页
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("egret://other.test/x?a=b&c=d")));
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shortcutTappedWhileOpenLoadsInTheRunningActivity() throws Exception {
		startMain();
		// Finishing the home page first makes the new intent reach the running activity, which
		// must show the splash again and load the new url with the device query.
		client().onPageFinished(web, HOME);
		idle();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("egret://gamecenter.example/g/7?EgretApp=b&EgretIcon=1")));
		assertEquals(View.VISIBLE, visibility(R.id.splash));
		assertEquals("http://gamecenter.example/g/7?EgretApp=b&EgretIcon=1&" + DEVICE, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void unreadableDeviceIdShowsThePermissionDialogAndLoadsNothing() throws Exception {
		// The shadow's getDeviceId then throws SecurityException, which must bring up the
		// permission dialog and load no url.
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		startMain();
		assertEquals("权限提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void finishedPageHidesTheSplashAndRunsItsCallbackOnce() throws Exception {
		startMain();
		final int[] calls = {0};
		((HTML5WebView) web).loadUrl(HOME, new HTML5WebView.IUrlFinishLoaded() {
			@Override
			public void onFinishLoad(String url) {
				calls[0]++;
			}
		});
		client().onPageFinished(web, HOME);
		client().onPageFinished(web, HOME);
		idle();
		assertEquals(View.GONE, visibility(R.id.splash));
		assertEquals(1, calls[0]);
	}

	@Test
	public void leavingTheHostShowsABackButtonToThePageLeft() throws Exception {
		startMain();
		// Stands for a cookie recorded on a finished home page; leaving the host must write it
		// back into CookieManager for HOME.
		Util.cookies.put(HOME, "sid=42");
		assertFalse(client().shouldOverrideUrlLoading(web, "http://pay.example/order"));
		idle();
		assertTrue(CookieManager.getInstance().getCookie(HOME).contains("sid=42"));
		assertEquals(View.VISIBLE, visibility(R.id.id_back_btn));
		// Makes the payment page the last loaded url, so the check below proves that the back
		// button reloaded HOME.
		web.loadUrl("http://pay.example/order");
		activity.findViewById(R.id.id_back_btn).performClick();
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		client().onPageFinished(web, HOME);
		idle();
		assertEquals(View.GONE, visibility(R.id.id_back_btn));
	}

	@Test
	public void weixinLinkOpensWeChatOrShowsThePayDialog() throws Exception {
		startMain();
		String pay = "weixin://wap/pay?prepayid=1";
		// true means the WebView does not load the link; the activity must start a VIEW intent for
		// it.
		assertTrue(client().shouldOverrideUrlLoading(web, pay));
		idle();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(pay, open.getDataString());
		// With activity checking on, startActivity fails for intents that nothing resolves, so the
		// second tap must fall back to the pay dialog.
		shadowOf(app).checkActivities(true);
		client().shouldOverrideUrlLoading(web, pay);
		idle();
		assertEquals("支付提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void failedPageShowsTheOfflinePage() throws Exception {
		startMain();
		// An error must replace the page with locally built HTML through loadDataWithBaseURL; only
		// one style rule and the UTF-8 encoding are checked.
		client().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
		idle();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("color: #343434;"));
		assertEquals("UTF-8", shadowOf(web).getLastLoadDataWithBaseURL().encoding);
	}

	@Test
	public void fileInputGetsTheChosenUriOrNull() throws Exception {
		startMain();
		// Starting at "none" tells a callback that never fired apart from one that delivered null.
		final Object[] got = {"none", "none"};
		for (int i = 0; i < 2; i++) {
			final int n = i;
			shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
				@Override
				public void onReceiveValue(Uri[] value) {
					got[n] = value;
				}
			}, null);
			ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(117109, chooser.requestCode);
			assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			// Round 0 returns OK with a content Uri and round 1 returns CANCELED with the same
			// data, which must reach the page as null.
			shadowOf(activity).receiveResult(chooser.intent, n == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				new Intent().setData(Uri.parse("content://files/1")));
		}
		assertEquals(Uri.parse("content://files/1"), ((Uri[]) got[0])[0]);
		assertNull(got[1]);
	}

	@Test
	public void backKeyGoesBackInTheWebViewThenLeaves() throws Exception {
		startMain();
		// When it can go back, Back must call goBack once and keep the activity; when it cannot,
		// Back must finish it.
		shadowOf(web).setCanGoBack(true);
		back();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(web).setCanGoBack(false);
		back();
		assertTrue(activity.isFinishing());
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void cookiesSavedOnPauseAreSetOnTheNextStart() throws Exception {
		startMain();
		CookieManager.getInstance().setCookie(HOME, "sid=7");
		client().onPageFinished(web, HOME);
		controller.pause();
		// Pausing must store the cookie count for HOME, one here, in the cookie preferences under
		// the url followed by _numbers=.
		assertEquals(1, app.getSharedPreferences("cookie", 0).getInt(HOME + "_numbers=", -1));
		// Clears CookieManager, so the next start can only get sid=7 back from the saved
		// preferences.
		CookieManager.getInstance().removeAllCookies(null);
		startMain();
		assertEquals("sid=7", CookieManager.getInstance().getCookie(HOME));
	}

	@Test
	public void pageCreatesAGameShortcutFromItsJson() throws Exception {
		startMain();
		bridge().createShortcut("{bad json");
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		bridge().createShortcut("{\"name\":\"坦克\",\"icon\":\"http://img.example/icon.png\",\"url\":\"http://gamecenter.example/g/9?EgretApp=c\"}");
		// The icon is fetched over HTTP, and the stub answers with the copied logo, so a real
		// bitmap reaches the broadcast.
		request("http://img.example/icon.png");
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals("坦克", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		assertEquals("egret://gamecenter.example/g/9?EgretApp=c", ((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
	}

	/**
	 * Feeds getApkPackage a response with this version and url, and returns the updata_url of the
	 * service it started, or null if it started none; getNextStartedService removes the intent it
	 * returns.
	 */
	String offer(String version, String url) {
		bridge().getApkPackage("{\"code\":0,\"msg\":\"\",\"data\":{\"version\":\"" + version + "\",\"url\":\"" + url + "\"}}");
		Intent service = shadowOf(app).getNextStartedService();
		return service == null ? null : service.getStringExtra("updata_url");
	}

	@Test
	public void offeredUpdateIsDownloadedAndInstalled() throws Exception {
		startMain();
		String apk = "http://dl.example/game.apk";
		assertEquals(apk, offer("2.0", apk));
		assertEquals("2.0", SharedPersistent.getInstance().getString(app, "version_code"));
		// The shadow only records a service start, so the service is run directly with flags 0 and
		// startId 1.
		Robolectric.buildService(SystemService.class, new Intent().putExtra("updata_url", apk)).create().startCommand(0, 1);
		Intent install = null;
		// The download runs on the ExecutorLab pool, so this polls up to about 5 s for the
		// installer intent.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("APK", new String(Files.readAllBytes(new File(WebShowActivity.CACHE_PATH, "game.apk").toPath())));
		assertEquals(Uri.fromFile(new File(WebShowActivity.CACHE_PATH, "game.apk")), install.getData());
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersionWithAUrl() throws Exception {
		startMain();
		// An empty url is never offered and stores no version.
		assertNull(offer("2.0", ""));
		assertNull(SharedPersistent.getInstance().getString(app, "version_code"));
		SharedPersistent.getInstance().putString(app, "version_code", "1.5");
		assertNull(offer("2.0", ""));
		assertNull(offer("1.5", "http://dl.example/game.apk"));
		assertEquals("http://dl.example/game.apk", offer("2.0", "http://dl.example/game.apk"));
		assertEquals("2.0", SharedPersistent.getInstance().getString(app, "version_code"));
		// "10.0" is taken after "2.0" even though it is lower as a string.
		assertEquals("http://dl.example/game.apk", offer("10.0", "http://dl.example/game.apk"));
	}
}
