// Part of the small Bmob SDK replacement: receives the rows of a query.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);

    public void onStart() {
    }

    public void onFinish() {
    }
}
