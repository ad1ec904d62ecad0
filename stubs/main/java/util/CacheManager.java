// Part of the small Bmob SDK replacement: cached replies, one file each in the app's cache folder.
package util;

import android.content.Context;

import cn.bmob.v3.requestmanager.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class CacheManager {
    public static String getCacheKey(Context context, String params) {
        return "bmob-" + UUID.nameUUIDFromBytes(params.getBytes(StandardCharsets.UTF_8));
    }

    // The value is RequestManager's compressed text, whose chars are the gzip bytes (ISO-8859-1).
    public static void putCache(Context context, String key, String value) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), key))) {
            out.write(value.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Returns the decompressed text, or null on a miss or when older than maxAge milliseconds.
    public static String getCache(Context context, String key, long maxAge) {
        File file = new File(context.getCacheDir(), key);
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAge) {
            return null;
        }
        try {
            return RequestManager.decompress(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            return null;
        }
    }
}
