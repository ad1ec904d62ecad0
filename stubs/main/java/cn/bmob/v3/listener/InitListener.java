// Part of the small Bmob SDK replacement: hears the end of the init handshake.
package cn.bmob.v3.listener;

public abstract class InitListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
