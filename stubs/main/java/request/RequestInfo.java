// Part of the small Bmob SDK replacement: one API call, its address and its JSON data.
package request;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class RequestInfo {
    public final int method;
    public final String prefix;
    public final String url;
    public final Map<String, Object> data;
    // What the cache keys on: the address and the data sent.
    public final String params;

    public RequestInfo(Context context, int method, String prefix, String url, Map<String, Object> data) {
        this.method = method;
        this.prefix = prefix;
        this.url = url;
        this.data = data;
        this.params = url + new JSONObject(data);
    }
}
