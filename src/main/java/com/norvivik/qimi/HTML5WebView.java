package com.norvivik.qimi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏中心的WebView，把页面事件以消息发给WebShowActivity的handler
 */
public class HTML5WebView extends WebView {

	public interface IUrlFinishLoaded {
		void onFinishLoad(String url);
	}

	//url → 该页面加载完成后的回调
	public Map<String, IUrlFinishLoaded> callBacks = new HashMap<String, IUrlFinishLoaded>();
	//页面选择文件的回调
	public ValueCallback<Uri> mUploadMessage;
	private Handler mHandler;
	//游戏中心首次加载的主机
	private String mHost;

	public HTML5WebView(Context context, Handler handler) {
		super(context);
		mHandler = handler;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("weixin://")){
					mHandler.obtainMessage(47, url).sendToTarget();
					return true;
				}
				// Hosts are compared exactly, so a subdomain of home also counts as leaving; the
				// Uri posted is the page being left (view.getUrl()), not the target.
				if(!mHost.equals(Uri.parse(url).getHost())){
					//离开游戏中心，显示后退按钮
					mHandler.obtainMessage(45, Uri.parse(view.getUrl())).sendToTarget();
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mHandler.sendEmptyMessage(21);
				String cookie = CookieManager.getInstance().getCookie(url);
				if(cookie != null){
					Util.cookies.put(url, cookie);
				}
				mHandler.obtainMessage(48, url).sendToTarget();
				if(mHost.equals(Uri.parse(url).getHost())){
					mHandler.sendEmptyMessage(46);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mHandler.sendEmptyMessage(400);
			}
		});
		setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
				// Adapts the single-Uri callback the activity answers into the array callback
				// WebView expects; a null result reaches the page as null, not as an empty array,
				// and only the latest chooser's callback is kept.
				mUploadMessage = new ValueCallback<Uri>() {

					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
					}
				};
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				((Activity) getContext()).startActivityForResult(Intent.createChooser(i, null), 117109);
				return true;
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		// Only the first url ever loaded sets the home host; later loads, even to other hosts,
		// leave it unchanged.
		if(mHost == null){
			mHost = Uri.parse(url).getHost();
		}
		super.loadUrl(url);
	}

	/**
	 * 加载页面，加载完成后执行回调
	 */
	public void loadUrl(String url, IUrlFinishLoaded back) {
		callBacks.put(url, back);
		loadUrl(url);
	}
}
