// Part of the small Bmob SDK replacement: the raw listener RequestManager reports to.
package cn.bmob.v3.listener;

import com.google.gson.JsonElement;

public abstract class XListener {
    public abstract void onSuccess(JsonElement data);

    public abstract void onFailure(int code, String msg);

    public void onStart() {
    }

    public void onFinish() {
    }
}
