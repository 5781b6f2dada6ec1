/*
 * Full-screen activity hosting an HTML5WebView that loads a game-center page. It picks the start
 * URL from the launching intent or falls back to a default, reports the open with device
 * identifiers, and restores saved cookies before loading. A main-thread Handler receives numbered
 * messages to toggle the splash and back button, open external links, fire per-URL load callbacks
 * and show an offline page. A JavaScript interface named "shortcut" lets the page add home-screen
 * shortcuts and start APK updates. Cookies for the start domain are written to SharedPreferences
 * on pause and read back on the next start.
 */
package com.norvivik.qimi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;

public class WebShowActivity extends Activity {

	private HTML5WebView mSpeedWebView;
	/**
	 * startWithIntent sets the start URL and its cookie domain (leading dot kept, e.g.
	 * ".example"). The cookie helpers called from the handler and from onPause read them. Both
	 * stay null until a start gets past upload.
	 */
	String startUrl = null;
	String startUrlDomain = null;
	private static final String CACHE_DIR = "qimi/Cache";
	/**
	 * initImageLoader fills this with the image cache directory path. It is static, so each new
	 * initialisation overwrites it.
	 */
	public static String CACHE_PATH;
	private ImageView img;
	FrameLayout mContainer = null;

	/**
	 * Created during field initialisation on the main thread, so it handles messages there and may
	 * touch views. onCreate sends 20 itself; the same handler is also passed to HTML5WebView.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 20:
				// Cases 20 and 21 look the splash view up by resource name each time, then show or
				// hide it. The view must exist in the inflated qimi_show_layout.
				img = (ImageView) findViewById(getResources().getIdentifier("splash", "id", WebShowActivity.this.getPackageName()));
				img.setVisibility(View.VISIBLE);
				break;
			case 21:
				img = (ImageView) findViewById(getResources().getIdentifier("splash", "id", WebShowActivity.this.getPackageName()));
				img.setVisibility(View.GONE);
				break;
			case 45://显示后退按钮
				// Session cookies for the start domain are pushed into CookieManager again before
				// the back button appears, using the URL and domain kept by startWithIntent.
				setCookieForDomainDynamic(startUrl, startUrlDomain);
				Uri mUri = (Uri)msg.obj;
				showBackBtn(mUri);
				break;
			case 46://隐藏后退按钮
				hideBackBtn();
				break;
			case 47://调用微信
				String url = (String) msg.obj;
				callWeixin(url);
				break;
			case 48://网页加载完成
				String loadUrl = (String) msg.obj;
				// Callbacks are keyed by the exact URL string. Each one fires for the first
				// finished load of its URL and is then removed, so a later load of the same URL
				// runs nothing unless a callback is registered again.
				if(mSpeedWebView.callBacks.containsKey(loadUrl)){
					HTML5WebView.IUrlFinishLoaded back = mSpeedWebView.callBacks.get(loadUrl);
					back.onFinishLoad(loadUrl);
					mSpeedWebView.callBacks.remove(loadUrl);
				}
				break;
			case 400:
				//无网络连接页面
				String noNetWeb = "<!DOCTYPE html> <html lang='en'> <head>     <meta charset='UTF-8'>     <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>     <meta name='viewport' content='width=device-width,minimum-scale=1,maximum-scale=1,initial-scale=1.0,user-scalable=no'/>     <meta name='apple-mobile-web-app-capable' content='yes'/>     <meta name='full-screen' content='true'/>     <meta name='screen-orientation' content='portrait'/>     <meta name='x5-fullscreen' content='true'/>     <meta name='360-fullscreen' content='true'/>     <title>无网络连接</title> </head> <style>     html {         font-size: 62.5%;         height: 100%;     }      body {         height: 100%;      }      html, body, div, ul, li, span {         padding: 0;         margin: 0;         font-family: yahei;     }      a {         color: #000;     }      a:link {         text-decoration: none;     }      a:visited {         text-decoration: none;     }      a:hover {         text-decoration: none;     }      a:active {         text-decoration: none;         font-size: 1rem;     }      ul, li {         list-style: none;     }     .noNetContend{         width: 100%;height: 100%;position: relative;     }     .noNetText{         width: 100%;         height:50px;         position: absolute; left: 0; top: 0; right: 0; bottom: 0;         margin: auto;           text-align: center;     }     .noNetText span{         display: block;text-align: center;     }     .noNetText1{         font-size: 18px;color: #343434;     }     .noNetText2{         font-size: 12px;color: #999;margin-top: 15px;     } </style> <body> <div style='' class='noNetContend'>     <div class='noNetText'>         <span style='' class='noNetText1'>Wi-Fi和移动数据已断开</span>         <span style='' class='noNetText2'>请连接网络后，点击空白处刷新</span>     </div> </div> </body> </html>";
							// Loads the inline offline notice above into the same WebView with a
							// null base URL, replacing whatever page was showing.
							mSpeedWebView.loadDataWithBaseURL(null, noNetWeb, "text/html", "UTF-8", null);
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏并去掉标题  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
              		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // requestWindowFeature must run before setContentView, which Android enforces by throwing.
        // The layout and view ids are resolved by name through getIdentifier rather than R
        // constants.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("qimi_show_layout", "layout", WebShowActivity.this.getPackageName()));
		mContainer = (FrameLayout) findViewById(getResources().getIdentifier("id_top", "id", WebShowActivity.this.getPackageName()));
		// The WebView is created once, given the handler above, and added to the id_top container.
		if(mSpeedWebView==null){
			mSpeedWebView = new HTML5WebView(this,handler);
			mContainer.addView(mSpeedWebView);
		}
        // ImageLoader must be initialised before addShortCut calls loadImageSync.
        // startWithIntent(false) then chooses and loads the first URL, and message 20 shows the
        // splash once the queue reaches it.
        initImageLoader();
        startWithIntent(false);
        Message msg = handler.obtainMessage();
        msg.what = 20;
        handler.sendMessage(msg);
	}
	//添加奇米游戏快捷图标
	private void createQimiIcon(){
        // Same broadcast as QimiSDK.createQimiIcon, but with the channel fixed in the target URL.
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
        // 不允许重复创建  
        shortcutintent.putExtra("duplicate", false); 
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "奇米游戏");   
        // 设置桌面快捷方式的图标  
        Parcelable icon = Intent.ShortcutIconResource.fromContext(  
                getApplicationContext(), getResources().getIdentifier("qimi_logo", "drawable", WebShowActivity.this.getPackageName()));  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
        // 创建出的快捷启动的intent  
        Intent targetUrl = new Intent();  
        targetUrl.setAction(Intent.ACTION_VIEW);  
        targetUrl.setData(Uri.parse("egret://gamecenter.example/21137?EgretApp=yyqne&EgretIcon=1"));
        // Intent中的子intent设置为快捷启动的intent  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,targetUrl);  
        sendBroadcast(shortcutintent);  
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	// A new intent shows the splash again. setIntent must come before startWithIntent, which
    	// reads getIntent, so that the new URL is used. startWithIntent(true) then loads it with
    	// an empty finish callback.
    	ImageView iv_splash = (ImageView)this.findViewById(getResources().getIdentifier("splash", "id", WebShowActivity.this.getPackageName()));
    	iv_splash.setVisibility(View.VISIBLE);
    	super.onNewIntent(intent);
        setIntent(intent);
        startWithIntent(true);
    }
    
	/**
	 * 动态设置域名Cookie，用于本次会话期间。
	 */
	private void setCookieForDomainDynamic(String appUrl,String appUrlDomain){
		// Every Util.cookies key containing the domain text contributes its value as a cookie on
		// appUrl. Each gets Max-Age 157680000 seconds (five 365-day years), the shared domain and
		// the root path.
		Iterator<String> it = Util.cookies.keySet().iterator();
		String url;
		while(it.hasNext()){
			url = it.next();
			if(url.indexOf(appUrlDomain) != -1){
				CookieManager.getInstance().setCookie(
					appUrl, 
					new StringBuilder()
					.append(Util.cookies.get(url))
					.append(";Max-Age=157680000")
					.append(";Domain=")
					.append(appUrlDomain)
					.append(";Path=/")
					.toString()
				);
			}
		}
	}

	/**
	 * 执行onPause时即保存Cookie
	 */
	private void saveCookieForDomainFromDynamic(String appUrl,String appUrlDomain){
		// Persists the same cookie strings that setCookieForDomainDynamic sets, under keys
		// "0_<appUrl>", "1_<appUrl>" and so on, numbered only over matching entries.
		// setCookieForDomainStatic reads these exact key forms back.
		Iterator<String> it = Util.cookies.keySet().iterator();
		String url;
		int j = 0;
		while(it.hasNext()){
			url = it.next();
			if(url.indexOf(appUrlDomain) != -1){
				this.getSharedPreferences("cookie", MODE_PRIVATE)
				.edit()
				.putString(
						new StringBuilder()
						.append(j)
						.append("_")
						.append(appUrl)
						.toString()
						
						,new StringBuilder()
						.append(Util.cookies.get(url))
						.append(";Max-Age=157680000")
						.append(";Domain=").append(appUrlDomain)
						.append(";Path=/")
						.toString()
				)
				.commit();
				j++;
			}
			// The count key "<appUrl>_numbers=" is rewritten after each key examined, so after the
			// loop it holds the number of matches. An empty map writes nothing.
			this.getSharedPreferences("cookie", MODE_PRIVATE)
				.edit()
				.putInt(
						new StringBuilder()
						.append(appUrl)
						.append("_numbers=").toString(), j)
				.commit();
		}
	}
	
	/**
	 * 启动时读取保存的Cookie
	 */
	private void setCookieForDomainStatic(String appUrl){
		// Restores the cookies saved by onPause. With no count key, the default -1 skips the loop.
		// With a count of 2, the values under "0_<appUrl>" and "1_<appUrl>" are set for appUrl.
		SharedPreferences sp = this.getSharedPreferences("cookie", MODE_PRIVATE);
		int cookie_num = sp.getInt((new StringBuilder()
				.append(appUrl)
				.append("_numbers=")
				.toString())
				, -1);
		if(cookie_num >-1){
			for(int i=0;i<cookie_num;i++){
				CookieManager.getInstance().setCookie(
						appUrl, 
						sp.getString(
								new StringBuilder()
								.append(i)
								.append("_")
								.append(appUrl)
								.toString()
								,null
						)
				);
			}
		}
	}
	
	private void startWithIntent(boolean isNeedCover){
		// Default start page, used when the intent carries no acceptable URL.
		String url = "http://gamecenter.example/21137?EgretApp=yyqne&EgretIcon=0";
        Intent intent = getIntent();// 注意此行代码，去除会导致获取的地址不是最新的地址
        String home = Uri.parse(url).getHost();
        //只打开游戏中心域名下的地址，其他域名的地址打开首页
        if(intent != null && intent.getData() != null && intent.getData().getHost() != null
        		&& intent.getData().getHost().endsWith(home.substring(home.indexOf(".")))){            	
        	url = intent.getData().toString();
        	
        	// egret:// 换成 http://
        	url = new StringBuilder("http")
        	.append(url.substring(5)).toString();
        	// Reports the shortcut open. upload returns false only when building or queueing the
        	// request fails, and then nothing is loaded.
        	if(!upload(Util.URL_STATISTICS_ICON_OPEN, wrapAsParamPair("url", url)))
        		return ;

            Log.d("qimi_debug", url);
            try {
            	// Device parameters are appended after "?" or "&" depending on whether a query
            	// already exists. If encoding fails, url keeps its value from before this step.
            	url = new StringBuilder(url)
            	.append(url.indexOf("?") == -1 ? "?dId=" : "&dId=").append(URLEncoder.encode(Util.getAndroidId(this),"utf-8"))
            	.append("&mac=").append(URLEncoder.encode(Util.getMacAddress(this),"utf-8"))
            	.append("&imei=").append(URLEncoder.encode(Util.getIMEI(this),"utf-8"))
            	.toString();
			} catch (Exception e) {
			}
        	
        }else{
			if(!upload(Util.URL_STATISTICS_GAME_OPEN, wrapAsParamPair("url", url)))
				return ;
        }
        String host = Uri.parse(url).getHost();
        // The cookie domain is the host from its first dot, e.g. "a.example" gives ".example". It
        // is matched against Util.cookies keys and sent as the cookie Domain.
        String domain = host.substring(host.indexOf("."));
        
        // appPack is the value of the first query parameter. For "?EgretApp=yyqne&EgretIcon=0",
        // "=" is at 9 and "&" at 15, so the substring is "yyqne". This needs both characters in
        // the query, with "=" first.
        int index1 = url.indexOf("?");
        String urlStr = url.substring(index1);
        int index2 = urlStr.indexOf("&");
        int index3 = urlStr.indexOf("=");
        final String appPack = urlStr.substring(index3+1, index2);
        Log.d("qimi_debug", new StringBuilder()
        	.append("load url ").append(host)
        	.append(" domain:").append(domain)
        	.append(" protacal:").append(Uri.parse(url).getScheme())
        	.append("appPack =").append(appPack)
        	.toString());
        
        // appPack is sent as uid in a fire-and-forget GET on a new thread; the response is
        // ignored.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				NetClass netClass = new NetClass(); 
				netClass.getRequest(new StringBuilder()
						.append("http://pages.example/page.php?data={'appId':")
						.append("'1003',").append("'uid':'")
						.append(appPack).append("'")
						.append(",'os':3}")
						.toString());
			}
		}).start();
        // Saved cookies are applied before loading so the first request carries them.
        startUrl = url;
        startUrlDomain = domain;
        setCookieForDomainStatic(startUrl);

        // isNeedCover is true only from onNewIntent. That path passes an empty finish callback
        // along with the load.
        if(isNeedCover){
        	mSpeedWebView.loadUrl(startUrl, new HTML5WebView.IUrlFinishLoaded() {							
				@Override
				public void onFinishLoad(String url) {
				}
			});
        }else{
        	mSpeedWebView.loadUrl(startUrl);
        }
        // Exposes CreateJavaScriptInterface to page script as the global "shortcut". This runs on
        // every start, so a new intent registers it again under the same name.
        mSpeedWebView.addJavascriptInterface(
				new CreateJavaScriptInterface(this), 
				"shortcut");
	}
	
	
    public class CreateJavaScriptInterface {
        private Context mContext;
        public CreateJavaScriptInterface(Context c) { 
            mContext = c; 
        }
        @JavascriptInterface
        public void createShortcut(String result){
        	try {
				ShortCutDto mShortCutDto = (ShortCutDto) JsonAPI.parseJsonToObj(result, ShortCutDto.class);
				String egret_url = new StringBuilder()
					.append("egret")
					.append(mShortCutDto.url.substring(4))
					.toString();
				addShortCut(mShortCutDto.name,
						egret_url  , 
						mShortCutDto.icon);
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }
        @JavascriptInterface
        public void getApkPackage(String verisonData){
        	try {
        		// Expects JSON shaped like UpdataDto, whose data holds version and url. A missing
        		// data object ends up in the catch below.
        		UpdataDto upDto = (UpdataDto)JsonAPI.parseJsonToObj(verisonData, UpdataDto.class);
	    		VersionDto verDto = upDto.data;
	    		String appUrl = verDto.url;
	    		String appVersion = verDto.version;
		        String verCode = SharedPersistent.getInstance().getString(mContext, "version_code");
		        // When a version is already stored, an update starts only if the offered version
		        // is greater, e.g. offered "1.10" against stored "1.9" compares 10 > 9.
		        // removeString is then called, SystemService is started with the URL, and the
		        // offered version is stored.
		        if(verCode != null && !TextUtils.isEmpty(verCode)){
		        	if(compareVersion(appVersion, verCode) > 0){
		        		if(appUrl != null && !TextUtils.isEmpty(appUrl)){
		        			SharedPersistent.getInstance().removeString(mContext);
		        			Intent i = new Intent();
		        	        i.setClass(mContext, SystemService.class);
		        	        i.putExtra("updata_url", appUrl);
		        			mContext.startService(i);
		        			SharedPersistent.getInstance().putString(mContext, "version_code", appVersion);
		        		}
		        		
		        	}
		        }else{
		        	// When no version is stored, the offered one is stored and the download
		        	// started without comparing, provided both url and version are non-empty.
		        	if(TextUtils.isEmpty(appUrl) || TextUtils.isEmpty(appVersion)){
		        		return ;
		        	}
		        	SharedPersistent.getInstance().putString(mContext, "version_code", appVersion);
		        	Intent i = new Intent();
		        	i.setClass(mContext, SystemService.class);
		        	i.putExtra("updata_url", appUrl);
		        	mContext.startService(i);
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
    }
    
	/**
	 * 按数字逐段比较版本号，如10.0比9.0新
	 */
	static int compareVersion(String version1, String version2){
		// Splits on dots, parses each part as an int, and treats missing parts of the shorter
		// version as zero. "1.2" against "1.2.0" gives 0, and "10.0" against "9.0" is positive.
		// The sign comes from Integer.compare on the first part that differs.
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for(int i = 0; i < Math.max(parts1.length, parts2.length); i++){
			int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
			int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
			if(part1 != part2){
				return Integer.compare(part1, part2);
			}
		}
		return 0;
	}

    public void addShortCut(String gameName,String gameUrl,String gameIconUrl ){

    	// Loads the icon synchronously through the ImageLoader set up in initImageLoader. The
    	// calling thread blocks until the image arrives or fails.
    	Bitmap bitmap = ImageLoader.getInstance().loadImageSync(gameIconUrl);
    	
    	Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
    	// 不允许重复创建  
    	shortcutintent.putExtra("duplicate", false); 
    	shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameName);   
    	// The icon is passed as a Bitmap extra, whereas createQimiIcon passes a resource
    	// reference.
    	shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);  
    	// 创建出的快捷启动的intent  
    	Intent targetUrl = new Intent();  
    	targetUrl.setAction(Intent.ACTION_VIEW);  
    	targetUrl.setData(Uri.parse(gameUrl));
    	// Intent中的子intent设置为快捷启动的intent  
    	shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,targetUrl);  
    	sendBroadcast(shortcutintent);  
    }
    
	/**
	 * Sends a statistics GET in the background. The return value says only whether the request
	 * could be built and queued, never what the server answered.
	 */
	public boolean upload(String strUrl, String param){
		try{
			String charset = "utf-8";
			// strUrl must have no query of its own, since "?dId=" is appended directly. With param
			// "url=x", the result is strUrl?dId=..&mac=..&imei=..&url=x.
			String deviceParams = 
					new StringBuilder()
            		.append("?dId=").append(URLEncoder.encode(Util.getAndroidId(this),charset))
            		.append("&mac=").append(URLEncoder.encode(Util.getMacAddress(this),charset))
            		.append("&imei=").append(URLEncoder.encode(Util.getIMEI(this),charset))
            		.toString();
			final String urlStr;
			if(param != null){
				urlStr = new StringBuilder(strUrl).append(deviceParams)
						.append("&").append(param)
						.toString();
			}else{
				urlStr = new StringBuilder(strUrl).append(deviceParams)
						.toString();
			}
			ExecutorLab.getInstance().addTask(new Runnable() {
				
				@Override
				public void run() {
					NetClass net = new NetClass();
					Log.d("qimi_debug", new StringBuilder()
						.append("send:").append(urlStr).toString());
					String ret = net.getRequest(urlStr);
					Log.d("qimi_debug", new StringBuilder()
					.append("return:").append(ret).toString());
				}
			});
			return true;
		}catch(Exception e){
			// Any failure building or queueing the request lands here. The dialog asks the user to
			// grant permissions, and returning false stops startWithIntent from loading.
			Log.d("qimi_debug", e.getMessage());
			AlertDialog.Builder builder = new  AlertDialog.Builder(this);  
	        builder.setTitle("权限提示").setCancelable(false)
	        .setMessage("请手动打开所有权限!")
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialog.dismiss();
					dialog.cancel();
				}
			}).show();
			return false;
		}
	}
	
	public String wrapAsParamPair(String key,String val){
		String ret = null;
		try {
			ret = new StringBuilder().append(key)
				.append("=").append(URLEncoder.encode(val,"utf-8")).toString();
		} catch (Exception e) {
		}
		return ret;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back walks the WebView history first and leaves the activity only when there is none.
      if (keyCode == KeyEvent.KEYCODE_BACK && mSpeedWebView.canGoBack() ) {
    	  mSpeedWebView.goBack();
         return true;
      }

      return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume() {
		Log.i("egret_qimi", new StringBuilder()
			.append("onResume:").append(startUrl).toString());			
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Cookies are saved on every pause so that the next start can restore them through
        // setCookieForDomainStatic.
        saveCookieForDomainFromDynamic(startUrl, startUrlDomain);
	}

	@Override
    protected void onDestroy() {
        if (mSpeedWebView != null) {
        	mSpeedWebView.destroy();
        }
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,final Intent intent) {
		// Only request 117109 is handled; it delivers the picked file to the WebView's pending
		// upload callback. A cancelled pick sends null. The callback is then cleared so a result
		// is delivered at most once.
		if(mSpeedWebView != null){
	        // 文件选择结果
	        if (requestCode== 117109) { 
	            if (null == mSpeedWebView.mUploadMessage) {
	                return;
	            }
	            Uri result = null;
	            if (intent != null && resultCode == RESULT_OK) {
	                result = intent.getData();
	            }
	            mSpeedWebView.mUploadMessage.onReceiveValue(result);
	            mSpeedWebView.mUploadMessage = null;
	 
	        }
		}
	}
	/**
	 * 显示后退按钮
	 */
	public void showBackBtn(final Uri jumpUri){
		Button back_btn = (Button) findViewById(getResources().getIdentifier("id_back_btn", "id", WebShowActivity.this.getPackageName()));
		back_btn.setVisibility(View.VISIBLE);
		// The button loads jumpUri rather than going back in history. Setting a new listener
		// replaces the previous target.
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSpeedWebView.loadUrl(jumpUri.toString());
			}
		});
	}
	/**
	 * 隐藏后退按钮
	 */
	public void hideBackBtn(){
		Button back_btn = (Button) findViewById(getResources().getIdentifier("id_back_btn", "id", WebShowActivity.this.getPackageName()));
		back_btn.setVisibility(View.GONE);
		// Clearing the listener drops the reference to the last jump target.
		back_btn.setOnClickListener(null);
	}
	private void callWeixin(String url){
		try {
        	// Any failure to start a viewer for the URL, such as no app handling its scheme, shows
        	// the update notice instead.
        	Intent it = new Intent(Intent.ACTION_VIEW);   
            it.setData(Uri.parse(url));     
            startActivity(it);
		} catch (Exception e) {
			AlertDialog.Builder builder = new  AlertDialog.Builder(this);  
	        builder.setTitle("支付提示").setCancelable(false)
	        .setMessage("微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本")
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialog.dismiss();
					dialog.cancel();
				}
			}).show();
		}
	}
	
	/**
    * 初始化Universal-Image-Loader缓存
    */
   public void initImageLoader(){
	   // The cache directory is qimi/Cache as resolved by StorageUtils, and its path is published
	   // in CACHE_PATH.
	   File cacheDir = StorageUtils.getOwnCacheDirectory(
		   this.getApplicationContext(), 
		   CACHE_DIR
	   );
	   CACHE_PATH = cacheDir.getPath();
       // 空地址、加载失败和加载中都显示同一张图片
       DisplayImageOptions options = new DisplayImageOptions.Builder()
       .showImageForEmptyUri(R.drawable.qimi_wait)
       .showImageOnFail(R.drawable.qimi_wait)
       .showImageOnLoading(R.drawable.qimi_wait)
       .cacheInMemory(true)
       .cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
       // Images are cached in memory and on disk under MD5 file names. Downloads use a 5 s connect
       // timeout and a 30 s read timeout, and loader threads run at NORM_PRIORITY - 2, i.e. 3.
       ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
           this.getApplicationContext())
               .defaultDisplayImageOptions(options)
               .discCacheSize(50 * 1024 * 1024)// 缓存到文件的最大数据总容量50M
               .discCacheFileCount(100)// 文件数量
               .writeDebugLogs()// 打印调试log
               .threadPriority(Thread.NORM_PRIORITY - 2)
               .discCache(new UnlimitedDiscCache(cacheDir))
               .imageDownloader(new BaseImageDownloader(
                   this.getApplicationContext(), 5 * 1000, 30 * 1000)) // 超时时间
               .discCacheFileNameGenerator(new Md5FileNameGenerator())
               .build();
       // 初始化ImageLoader
       ImageLoader.getInstance().init(config);
   }



}
