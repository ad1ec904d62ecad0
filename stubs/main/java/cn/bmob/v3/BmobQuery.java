// Part of the small Bmob SDK replacement: where, order and limit of a query on one table.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import request.RequestInfo;

/**
 * Holds only greater-than and at-most conditions, where Bmob's BmobQuery also has equality,
 * less-than and other where methods.
 */
public class BmobQuery<T> {
    // For example {"score": {"$gt": 10, "$lte": 15}}.
    private final Map<String, Map<String, Object>> where = new HashMap<>();
    // Comma-separated keys, '-' before a key for descending.
    private String order;
    private int limit;

    public void addWhereGreaterThan(String key, Object value) {
        where.computeIfAbsent(key, k -> new HashMap<>()).put("$gt", value);
    }

    public void addWhereLessThanOrEqualTo(String key, Object value) {
        where.computeIfAbsent(key, k -> new HashMap<>()).put("$lte", value);
    }

    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    // The row type is the listener's type argument, so the listener must be a subclass such as
    // new FindListener<NxsjDate>() { ... }.
    public void findObjects(Context context, FindListener<T> listener) {
        Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        RequestManager manager = RequestManager.getInstance(context);
        manager.setRequest(request(context, "find", (Class<?>) type));
        manager.findList(type, listener, false);
    }

    public void count(Context context, Class<T> table, final CountListener listener) {
        RequestManager.getInstance(context).doRequest(request(context, "count", table), new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                listener.onSuccess(data.getAsJsonObject().get("count").getAsInt());
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    private RequestInfo request(Context context, String action, Class<?> table) {
        Map<String, Object> data = new HashMap<>();
        data.put("table", table.getSimpleName());
        data.put("where", where);
        data.put("order", order);
        data.put("limit", limit);
        return new RequestInfo(context, 1, action, "https://api.example/8/" + action, data);
    }
}
