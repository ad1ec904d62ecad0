// Stand-in for the Umeng game analytics SDK (an outside service): it only logs the calls that reach it.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	/**
	 * Only logs; Umeng's agent records sessions and reports them.
	 */
	private static void log(String call) {
		Log.i("UMGameAgent", call);
	}

	public static void setDebugMode(boolean debug) {
		log("setDebugMode " + debug);
	}

	public static void init(Context context) {
		log("init");
	}

	public static void onResume(Context context) {
		log("onResume");
	}

	public static void onPause(Context context) {
		log("onPause");
	}
}
