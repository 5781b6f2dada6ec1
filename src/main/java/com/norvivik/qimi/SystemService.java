/*
 * A started service that takes the url in the updata_url extra and downloads it on the shared
 * ExecutorLab pool. The file goes into WebShowActivity.CACHE_PATH, named after the url's last path
 * segment, and the package installer is then opened on it.
 */
package com.norvivik.qimi;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 下载新版本APK到缓存目录，然后打开安装界面
 */
public class SystemService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("updata_url");
		ExecutorLab.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				File apk = new File(WebShowActivity.CACHE_PATH, Uri.parse(url).getLastPathSegment());
				try {
					OutputStream out = new FileOutputStream(apk);
					new NetClass().download(url, out);
					out.close();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A Service has no activity task of its own, so NEW_TASK is needed to start
					// the installer from here.
					startActivity(i);
				} catch (Exception e) {
					Log.d("qimi_debug", new StringBuilder()
						.append("download failed:").append(url).append(" ").append(e).toString());
				}
				// Runs whether or not the download worked; with startId the service stops only if
				// no later start request has arrived.
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
