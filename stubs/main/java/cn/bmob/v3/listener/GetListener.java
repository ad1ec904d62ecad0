// Part of the small Bmob SDK replacement: receives one object.
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
    public abstract void onSuccess(T object);

    public abstract void onFailure(int code, String msg);

    public void onStart() {
    }

    public void onFinish() {
    }
}
