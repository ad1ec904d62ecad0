// Device stand-in (a device and a renderer are not rebuilt): hosts AndroidLauncher under Robolectric and plays the
// GL thread's part (surface created, surface changed to 768x1280, one onDrawFrame per frame at 60 fps) against a GL
// that does nothing but throw, as a driver's error check would, when a deleted program is used, and turns taps in the game's 768x1280 space (y up) into MotionEvents on the game's view.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.valbetix.nxsj.android.AndroidLauncher;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public final class Device {
    public static final int W = 768, H = 1280;
    private static int ids;
    private static final java.util.Set<Object> deleted = new java.util.HashSet<>();
    /** Answers glGetString, hands out ids, reports compile and link success and rejects deleted programs. */
    public static final GL GL = (GL) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class<?>[] {GL.class, GL10.class, com.badlogic.gdx.graphics.GL20.class}, (proxy, method, args) -> {
                String name = method.getName();
                Class<?> type = method.getReturnType();
                // Every glGetString call returns this one fixed string whatever name it asks for,
                // unlike a real driver, which answers vendor, renderer, version and extensions
                // separately.
                if (name.equals("glGetString")) return "OpenGL ES 2.0";
                if (name.equals("glDeleteProgram")) deleted.add(args[0]);
                if (name.equals("glUseProgram") && deleted.contains(args[0])) {
                    throw new IllegalStateException("GL_INVALID_VALUE: program " + args[0] + " was deleted");
                }
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer
                        && ((int) args[1] == 0x8B81 || (int) args[1] == 0x8B82)) {
                    ((IntBuffer) args[2]).put(0, 1);
                }
                // Unlike a real driver, the int-returning glCreate* and glGen* calls all draw from
                // one shared counter here, and every other int-returning call, glGetError
                // included, gives 0.
                if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? ++ids : 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                return type == String.class ? "" : null;
            });

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final AndroidGraphics graphics;

    private Device(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
    }

    /** Starts the leaderboard stand-in, launches the activity as Android would, then creates the game's surface. */
    public static Device launch() {
        BmobServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Device device = new Device(Robolectric.buildActivity(AndroidLauncher.class).setup());
        device.graphics.setGL20((com.badlogic.gdx.graphics.GL20) GL);
        device.graphics.onSurfaceCreated((GL10) GL, null);
        device.graphics.onSurfaceChanged((GL10) GL, W, H);
        device.frames(1);
        return device;
    }

    public View view() {
        return graphics.getView();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            ReflectionHelpers.setField(AndroidGraphics.class, graphics, "lastFrameTime",
                    System.nanoTime() - 1_000_000_000L / 60);
            graphics.onDrawFrame((GL10) GL);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger down and up at (x, y) of the game's space, y up, each followed by a frame. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, H - y, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
        frames(1);
    }

    /** Idles the main looper, where network replies are delivered, until cond holds or 10 s pass. */
    public void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }
}
