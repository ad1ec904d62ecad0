/*
 * Sends API requests through one shared Volley queue and turns the JSON replies into listener
 * callbacks. doRequest is the entry point. It fails early on the main thread when no app key is
 * set. While the manager is not yet initialized, it first fetches a secret key; that key's
 * listener then runs init and only afterwards replays the original request. sendRequest maps a
 * result code of 200 to onSuccess with the data payload, maps other results and transport errors
 * to onFailure, and then calls onFinish. getObject and findList convert replies with Gson and can
 * cache a gzip-compressed copy, keyed by the stored request's params, which getCache and findCache
 * look up.
 */
package cn.bmob.v3.requestmanager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.InitListener;
import cn.bmob.v3.listener.XListener;

import request.RequestInfo;

import util.AppConfig;
import util.CacheManager;
import util.JsonHelper;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class RequestManager {

    /**
     * Created lazily by getInstance, so the Context passed on the first call is the one kept;
     * later contexts are ignored.
     */
    private static RequestManager instance;
    Context mContext;
    /**
     * Set to true only by init's success callback; doRequest reads it to decide whether the
     * secret-key and init handshake must run before the caller's request.
     */
    AtomicBoolean initialized;
    private RequestQueue requester;
    /**
     * Shared by getObject, findList, findCache and getCache; its params form the cache key, so
     * setRequest has to be called before any of them.
     */
    private RequestInfo request;

    public RequestManager() {
    }

    private RequestManager(Context context) {
        this.initialized = new AtomicBoolean(false);
        this.mContext = context;
        this.requester = getRequester(context);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two managers with
     * separate queues.
     */
    public synchronized static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Builds the queue once, passing no custom stack, and reuses it for every later request.
     */
    public final RequestQueue getRequester(Context context) {
        if (requester == null) {
            requester = Volley.newRequestQueue(context, null);
        }
        return requester;
    }

    public final void setRequest(RequestInfo request) {
        this.request = request;
    }

    /**
     * Calls onStart at once, then queues an ApiRequest; Volley later runs exactly one of the two
     * callbacks below, and each ends with onFinish.
     */
    final void sendRequest(final RequestInfo request, final XListener listener) {
        listener.onStart();
        Response.Listener responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                JSONObject json = (JSONObject) obj;
                ApiResult apiResult = JsonHelper.parse(json.toString(),
                    ApiResult.class);
                // A reply without a result block cannot be classified, so it is reported as code
                // 9002 with the raw JSON text as the message.
                if (apiResult.getResult() != null) {
                    if (200 == apiResult.getResult().getCode()) {
                        listener.onSuccess(apiResult.getData());
                    } else {
                        listener.onFailure(apiResult.getResult().getCode(),
                            apiResult.getResult().getMessage());
                    }
                } else {
                    listener.onFailure(9002, json.toString());
                }
                listener.onFinish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A response that carries an HTTP status passes that status on as the failure
                // code; otherwise the error class picks the code: 9010 for timeouts, 9016 for no
                // connection, 9015 for anything else.
                if (error.networkResponse != null) {
                    listener.onFailure(error.networkResponse.statusCode,
                        error.getMessage());
                } else {
                    error.printStackTrace();
                    //网络错误之超时
                    if (TimeoutError.class
                        .isAssignableFrom(error.getClass())) {
                        listener.onFailure(9010,
                            "The network is not normal.(Time out)");
                    } else if (NoConnectionError.class
                        .isAssignableFrom(error.getClass())) {
                        listener.onFailure(9016,
                            "The network is not available,please check your network!");
                    } else {
                        listener.onFailure(
                            9015, error.toString());
                    }
                }
                listener.onFinish();
            }
        };
        requester.add(new ApiRequest(request, responseListener,
            errorListener));
    }

    //时机成熟时重新构造一下该request对象
    final void sendRequest(int method, String prefix, String url, Map<String, Object> data, XListener listener) {
    	// Rebuilds a RequestInfo bound to mContext from the raw parts; doRequest uses this, and so
    	// does SecretKeyListener when it replays a request after the handshake.
    	RequestInfo newRequest = new RequestInfo(mContext, method, prefix,
                url, data);
        request = request;
        sendRequest(newRequest, listener);
    }

    public final void doRequest(RequestInfo request, XListener listener) {
        // Without an app key the failure is posted to the main looper, so the callback runs on the
        // UI thread; onStart and onFinish are not called on this path.
        if(TextUtils.isEmpty(AppConfig.getAppKey(this.mContext))){
        	Runnable failureTask = new Runnable() {
				@Override
				public void run() {
					listener.onFailure(9001, "AppKey is Null, Please initialize BmobSDK.");
				}
			};
			
	        new Handler(Looper.getMainLooper()).post(failureTask);        	
            return;
        }
        // The parts are copied out so the handshake listener can replay the same request once init
        // succeeds.
        final int method = request.method;
        final String prefix = request.prefix;
        final String url = request.url;
        final Map<String, Object> data = request.data;
        // When not yet initialized, the caller's listener is wrapped in SecretKeyListener, so the
        // caller sees only the final result or the first failure of the chain.
        if (!initialized.get()) {
            XListener secretKeyListener = new SecretKeyListener(this,
                listener, method, prefix, url, data);
            JSONObject params = new JSONObject();
            Map<String, Object> object = new HashMap<>();
            object.put("params", params);
            // Uses method 1 and a body holding an empty JSON object under "params", the same shape
            // that init sends.
            this.sendRequest(new RequestInfo(mContext, 1,
                    "init", "https://api.example/8/secret", object),
                secretKeyListener);
        } else {
            sendRequest(method, prefix, url, data, listener);
        }
    }

    // Sends the init request; on success the manager counts as initialized.
    void init(final InitListener listener) {
        JSONObject params = new JSONObject();
        Map<String, Object> object = new HashMap<>();
        object.put("params", params);
        this.sendRequest(new RequestInfo(mContext, 1,
                "init", "https://api.example/8/init", object),
            new XListener() {
                @Override
                public void onSuccess(JsonElement jsonElement) {
                    // Set before the caller is notified, so any request started from that callback
                    // skips the handshake.
                    initialized.set(true);
                    listener.onSuccess();
                }

                @Override
                public void onFailure(int code, String msg) {
                    listener.onFailure(code, msg);
                }
            });
    }

    /**
     * Gzips the string's default-charset bytes and returns them as an ISO-8859-1 string, which
     * maps each byte 0–255 to one char, so decompress can get the exact bytes back. If an
     * IOException occurs, the input string is returned unchanged.
     */
    private static String compress(String string) {
        if (string == null || string.length() == 0) {
            return string;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(string.getBytes());
            gzip.close();
            string = out.toString("ISO-8859-1");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Reverses compress by reading 256-byte chunks. The result is decoded with the default
     * charset, and on a read error only the text inflated so far is returned.
     */
    public static String decompress(String string) {
        if (string == null || string.length() == 0) {
            return string;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in;
        try {
            in = new ByteArrayInputStream(string.getBytes("ISO-8859-1"));
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Sends the stored request through doRequest and forwards onStart, onFailure and onFinish to
     * the caller. On success it optionally caches the compressed JSON and then has Gson build the
     * object as the given type.
     */
    public final <T> void getObject(final Type type,
                                    final GetListener<T> listener, final boolean isCache) {
        this.doRequest(this.request, new XListener() {

            @Override
            public void onSuccess(JsonElement jsonElement) {
                Gson _json = new GsonBuilder().create();
                if (isCache) {
                    String key = CacheManager.getCacheKey(mContext,
                            request.params);
                    CacheManager.putCache(mContext, key, compress(jsonElement.toString()));
                }
                T object = _json.fromJson(jsonElement.toString(), type);
                listener.onSuccess(object);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Detects gzip from the first two bytes and inflates the body if needed. Bodies shorter than
     * two bytes are decoded directly as text, and on a read error the text gathered so far is
     * returned.
     */
    public static String decodeBytes(byte[] body) {
        StringBuilder sb = new StringBuilder();
        if (body.length >= 2) {
            byte[] head = new byte[]{body[0], body[1]};
            // head[1] is masked because Java bytes are signed: 0x8b would otherwise sign-extend
            // and fill the high bits. For the bytes 0x1f, 0x8b this gives 0x1f00 | 0x8b = 0x1f8b.
            int magic = (head[0] << 8) | (head[1] & 0xFF);
            boolean isZip = magic == 0x1f8b; // The magic number of gzip;
            InputStream is = new ByteArrayInputStream(body);
            String reString;
            try {
                if (isZip) {
                    is = new GZIPInputStream(is);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is), 1000);
                // readLine strips line terminators, so a multi-line body comes back joined without
                // them.
                reString = reader.readLine();
                while (reString != null) {
                    sb.append(reString);
                    reString = reader.readLine();
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sb.append(new String(body));
        }
        return sb.toString();
    }

    public final <T> void findList(final Type type,
                                   final FindListener<T> listener, final boolean isCache) {
        this.doRequest(this.request, new XListener() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                Gson _json = new GsonBuilder().create();
                List<T> results = new ArrayList<T>();
                // Expects the data payload to be an object with a "results" array; the array's
                // JSON text is both cached and parsed.
                String result = jsonElement.getAsJsonObject().getAsJsonArray("results")
                    .toString();
                List jsonList = _json.fromJson(result,
                    List.class);
                // An empty list is never written, so it cannot overwrite an existing cache entry.
                if (isCache && jsonList.size() > 0) {
                    String key = CacheManager.getCacheKey(mContext,
                            request.params);
                    CacheManager.putCache(mContext, key, compress(result));
                }
                // Parsing with List.class alone yields untyped maps, so each element is turned
                // back into JSON and then parsed again as the requested type.
                for (int i = 0; i < jsonList.size(); ++i) {
                    T object = _json.fromJson(_json.toJson(jsonList.get(i)), type);
                    results.add(object);
                }
                listener.onSuccess(results);
            }

            @Override
            public void onFailure(int code, String msg) {
                // FindListener receives failures through onError rather than onFailure.
                listener.onError(code, msg);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Runs on the caller's thread without any network call. maxAge is passed through to
     * CacheManager, and the method returns true only when an entry was found and delivered through
     * onSuccess; otherwise it reports 9009 and returns false.
     */
    public final <T> boolean findCache(final Type type,
                                       FindListener<T> listener, long maxAge) {
        boolean isSuccess = false;
        String key = CacheManager.getCacheKey(mContext, this.request.params);
        Object value = CacheManager.getCache(mContext, key, maxAge);
        if (value != null) {
            isSuccess = true;
            List<T> results = new ArrayList<T>();
            Gson _json = new GsonBuilder().create();

            List jsonList = _json.fromJson(value.toString(),
                List.class);
            for (int i = 0; i < jsonList.size(); ++i) {
                T object = _json.fromJson(_json.toJson(jsonList.get(i)), type);
                results.add(object);
            }
            listener.onSuccess(results);
        } else {
            listener.onError(9009, "No cache data.");
        }
        return isSuccess;
    }

    /**
     * Same lookup as findCache, but for a single object: the cached text is converted straight to
     * the given type and passed to onSuccess.
     */
    public final <T> boolean getCache(final Type type,
                                      GetListener<T> listener, long maxAge) {
        boolean isSuccess;
        String key = CacheManager.getCacheKey(mContext, this.request.params);
        Object cache = CacheManager.getCache(mContext, key, maxAge);
        if (cache == null) {
            listener.onFailure(9009, "No cache data.");
            isSuccess = false;
        } else {
            isSuccess = true;
            Gson _json = new GsonBuilder().create();

            T result = _json.fromJson(cache.toString(), type);
            listener.onSuccess(result);
        }
        return isSuccess;
    }
}
