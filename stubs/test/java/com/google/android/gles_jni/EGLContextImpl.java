// Device stand-in (a device is not rebuilt): EGL10.EGL_NO_CONTEXT's class, without Android's native GL binding.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    /**
     * The handle is ignored; Android's keeps it.
     */
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return standin.Device.GL;
    }
}
