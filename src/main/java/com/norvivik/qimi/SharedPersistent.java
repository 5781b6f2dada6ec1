/*
 * A lazily created singleton over the private SharedPreferences file named by NAME. Each call
 * reopens the file from the Context it is given, and writes use commit, so they are stored before
 * the call returns.
 */
package com.norvivik.qimi;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPersistent {
	private static final String NAME = "qimi_persistent";
	private static SharedPersistent instance;
	private SharedPersistent(){}

	public static synchronized SharedPersistent getInstance(){
		if (instance == null) {
			instance = new SharedPersistent();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context){
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Gives null for a key that was never stored.
	 */
	public String getString(Context context, String key){
		return prefs(context).getString(key, null);
	}

	public void putString(Context context, String key, String value){
		prefs(context).edit().putString(key, value).commit();
	}

	//清除保存的所有内容
	public void removeString(Context context){
		prefs(context).edit().clear().commit();
	}
}
