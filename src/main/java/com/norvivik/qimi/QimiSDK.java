package com.norvivik.qimi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

public class QimiSDK {	
	public String channel;
	private static QimiSDK instance;
	private QimiSDK(){}
	
	/**
	 * Creates the instance on first call. The method is synchronized, so concurrent first calls
	 * still share one object.
	 */
	public static synchronized QimiSDK getInstance(){
		 if (instance == null) {
			 instance = new QimiSDK();
		 }
		 return instance;
	}
	public void launch(Context mContext){
		Intent intent = new Intent();
		intent.setClass(mContext, WebShowActivity.class);
		mContext.startActivity(intent);
	}
	//添加快捷方式，点击后以指定渠道打开游戏中心
	public void createQimiIcon(Activity activity,String channel){
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
        // 不允许重复创建  
        shortcutintent.putExtra("duplicate", false); 
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "奇米游戏");   
        // 设置桌面快捷方式的图标  
        Parcelable icon = Intent.ShortcutIconResource.fromContext(  
                activity.getApplicationContext(), activity.getResources().getIdentifier("qimi_logo", "drawable", activity.getPackageName()));  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
        // 创建出的快捷启动的intent  
        Intent targetUrl = new Intent();  
        targetUrl.setAction(Intent.ACTION_VIEW);  
        // channel goes into the query without URL encoding, so it must contain only query-safe
        // characters.
        targetUrl.setData(Uri.parse("egret://gamecenter.example/21137?EgretApp="+channel+"&EgretIcon=1"));
        // Intent中的子intent设置为快捷启动的intent  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,targetUrl);  
        activity.sendBroadcast(shortcutintent);  
	}
}
