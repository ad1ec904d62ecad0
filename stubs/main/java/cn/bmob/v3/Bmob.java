// Part of the small Bmob SDK replacement: keeps the app key for RequestManager.
package cn.bmob.v3;

import android.content.Context;

import util.AppConfig;

public class Bmob {
    public static void initialize(Context context, String appKey) {
        AppConfig.appKey = appKey;
    }
}
