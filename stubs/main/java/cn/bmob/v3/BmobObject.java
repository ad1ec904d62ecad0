// Part of the small Bmob SDK replacement: a row of the table named after the subclass.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import request.RequestInfo;

public class BmobObject {
    private String objectId;
    // Set by the server; rows read back by a query carry them.
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void save(Context context, final SaveListener listener) {
        send(context, "create", null, new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                objectId = data.getAsJsonObject().get("objectId").getAsString();
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    // Sends the non-null fields of this object as the new values of row objectId.
    public void update(Context context, String objectId, final UpdateListener listener) {
        send(context, "update", objectId, new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    private void send(Context context, String action, String objectId, XListener listener) {
        Gson gson = new Gson();
        Map<String, Object> data = new HashMap<>();
        data.put("table", getClass().getSimpleName());
        data.put("objectId", objectId);
        data.put("data", gson.fromJson(gson.toJson(this), Map.class));
        RequestManager.getInstance(context).doRequest(new RequestInfo(context, 1, action,
                "https://api.example/8/" + action, data), listener);
    }
}
