// Part of the small Bmob SDK replacement: receives the number of matching rows.
package cn.bmob.v3.listener;

public abstract class CountListener {
    public abstract void onSuccess(int count);

    public abstract void onFailure(int code, String msg);
}
