// Part of the small Bmob SDK replacement: the app key set by Bmob.initialize and the handshake's secret key.
package util;

import android.content.Context;

public class AppConfig {
    public static String appKey;
    public static String secretKey;

    public static String getAppKey(Context context) {
        return appKey;
    }
}
