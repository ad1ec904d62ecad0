// Stand-in for the Baidu ad SDK (an ad service is not rebuilt): it only logs the calls that reach it.
package com.baidu.ops.appunion.sdk;

import android.content.Context;
import android.util.Log;

public class AppUnionSDK {
	private static AppUnionSDK instance;

	public static synchronized AppUnionSDK getInstance(Context context) {
		if (instance == null) {
			instance = new AppUnionSDK();
		}
		return instance;
	}

	public void initSdk() {
		// Only logs; Baidu's SDK sets itself up here.
		Log.i("AppUnionSDK", "initSdk");
	}

	public void quitSdk() {
		Log.i("AppUnionSDK", "quitSdk");
	}
}
