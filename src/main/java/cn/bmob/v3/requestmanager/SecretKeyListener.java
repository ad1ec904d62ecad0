/*
 * Handles the reply to the secret-key request that doRequest sends before the manager is
 * initialized. It holds the caller's listener and the parts of the original request. On success it
 * stores the key, runs the manager's init, and when init succeeds replays the original request, so
 * the caller gets that request's result. Failures from either step go straight to the caller's
 * listener.
 */
package cn.bmob.v3.requestmanager;

import com.google.gson.JsonElement;

import cn.bmob.v3.listener.InitListener;
import cn.bmob.v3.listener.XListener;

import util.AppConfig;

import java.util.Map;

final class SecretKeyListener extends XListener {
    private RequestManager manager;
    private final XListener listener;
    private final int method;
    private final String prefix;
    private final String url;
    private final Map params;

    SecretKeyListener(RequestManager manager, XListener listener,
                      int method, String prefix, String url, Map params) {
        this.manager = manager;
        this.listener = listener;
        this.method = method;
        this.prefix = prefix;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onSuccess(JsonElement jsonElement) {
        // Expects the data payload to hold a string field secretKey, which is written to the
        // static AppConfig field before init runs.
        String key = jsonElement.getAsJsonObject().get("secretKey")
            .getAsString();
        AppConfig.secretKey = key;
        InitListener initListener = new InitListener() {
            @Override
            public void onSuccess() {
                manager.sendRequest(method,
                    prefix, url, params, listener);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        };
        manager.init(initListener);
    }

    @Override
    public void onFailure(int code, String msg) {
        this.listener.onFailure(code, msg);
    }

}
