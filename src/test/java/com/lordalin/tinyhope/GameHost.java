package com.lordalin.tinyhope;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.tinyhope.free.MainActivity;
import com.lordalin.tinyhope.screens.MenuScreen;
import com.lordalin.tinyhope.util.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The host's part of a device under Robolectric: it starts MainActivity through its activity
 * controller and then does what the GL thread and the touch screen of a device would do. It drives
 * the game's frames at a steady 60 per second (surface created, surface changed, one draw per
 * frame) and delivers taps and keys to the game's view.
 */
public class GameHost {

    /**
     * One frame in seconds, about 0.0167. seconds() and the frame delta both use it.
     */
    public static final float FRAME = 1f / 60f;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final AndroidGraphics graphics;
    public final View view;
    private final GL10 gl;
    private final Field lastFrameTime;

    private GameHost() throws Exception {
        // Game log output goes to the console.
        ShadowLog.stream = System.out;
        // A device knows its media files; Robolectric's media player needs to be told.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A device has a browser and a store app to open the game's links.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The package name only needs to resolve; ACTION_VIEW for http and market links lands
        // here, and openedUri reads the started intents.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(packageManager).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        links.addDataScheme("market");
        shadowOf(packageManager).addIntentFilterForActivity(browser, links);
        // And an accelerometer, for the tilt controls.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work posted to the main looper during setup before Gdx.graphics is read.
        idle();
        graphics = (AndroidGraphics) Gdx.graphics;
        view = graphics.getView();
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == String.class) return "OpenGL ES 2.0";
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return null;
                });
        // The host draws the frames, so the view's own GL thread (which would run the game's
        // pause on its own, at the same time as the host) is stopped.
        Field glThread = GLSurfaceView.class.getDeclaredField("mGLThread");
        glThread.setAccessible(true);
        Object thread = glThread.get(view);
        Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
        exit.setAccessible(true);
        exit.invoke(thread);
        // Reset before every frame so the game always sees a delta of exactly one frame.
        lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
        lastFrameTime.setAccessible(true);
        // Surface created, then changed, in that order, as the GL thread would do on a device.
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
    }

    /** Starts the game from its launcher and shows the first frame. */
    public static GameHost start() throws Exception {
        GameHost host = new GameHost();
        host.frame();
        return host;
    }

    /** Starts the game and runs it until the splash has loaded everything and the menu shows. */
    public static GameHost startToMenu() throws Exception {
        GameHost host = start();
        // Up to 3000 frames, 50 s of game time, for the splash to load.
        host.until(() -> host.screen() instanceof MenuScreen, 3000);
        return host;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frame() throws Exception {
        // Backdated by one frame so the delta is FRAME however long the real frame took.
        lastFrameTime.setLong(graphics, System.nanoTime() - (long) (FRAME * 1e9));
        graphics.onDrawFrame(gl);
        // Posted main-thread work runs after each frame.
        idle();
    }

    public void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    public void seconds(float seconds) throws Exception {
        // Rounded: 0.5 s is 30 frames, 2 s is 120.
        frames(Math.round(seconds / FRAME));
    }

    /**
     * Runs frames until the condition holds; fails after maxFrames. Each frame leaves a moment to
     * the game's other threads (the asset loader), as a device's frame would.
     */
    public void until(BooleanSupplier condition, int maxFrames) throws Exception {
        // The condition is checked before each frame, so a condition already true runs no frames.
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
            frame();
            Thread.sleep(1);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Condition not met after " + maxFrames + " frames on " + screen());
        }
    }

    public Screen screen() {
        return ScreenManager.getInstance().getActualScreen();
    }

    /** The stage that takes the touches now (the first one when several share the input). */
    public Stage stage() {
        InputProcessor processor = Gdx.input.getInputProcessor();
        // Nested multiplexers are unwrapped through their first processor. Anything other than a
        // Stage at the end throws ClassCastException.
        while (processor instanceof InputMultiplexer) {
            processor = ((InputMultiplexer) processor).getProcessors().first();
        }
        return (Stage) processor;
    }

    public <T extends Actor> T find(String name) {
        return stage().getRoot().findActor(name);
    }

    /** The shown image or button that draws the named atlas region, or null. */
    public Actor findDrawing(String regionName) {
        return findDrawing(stage().getRoot(), regionName);
    }

    /**
     * Depth first in child order, so the first match wins. Only an ImageButton's up image and an
     * Image's drawable count.
     */
    private static Actor findDrawing(Actor actor, String regionName) {
        Drawable drawable = null;
        if (actor instanceof ImageButton) {
            drawable = ((ImageButton) actor).getStyle().imageUp;
        } else if (actor instanceof Image) {
            drawable = ((Image) actor).getDrawable();
        }
        if (drawable instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) drawable).getRegion() instanceof AtlasRegion
                && regionName.equals(((AtlasRegion) ((TextureRegionDrawable) drawable).getRegion()).name)) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = findDrawing(child, regionName);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the screen at view coordinates for one frame each way. */
    public void touch(float x, float y) throws Exception {
        // Both events share a down time, with the up 16 ms later, and each is followed by a frame.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /** Puts fingers on the screen at these view x positions, low on it, and keeps them there. */
    public void hold(float... xs) throws Exception {
        fingers(xs, true);
        frame();
    }

    /** Lifts the fingers that hold put down. */
    public void release(float... xs) throws Exception {
        fingers(xs, false);
        frame();
    }

    /**
     * Builds a multi-touch sequence with one event per finger and ids 0 to count-1 in xs order.
     * Down adds fingers one at a time, and up removes them last first. Example for two fingers:
     * hold sends DOWN with one pointer, then POINTER_DOWN for index 1 with two; release sends
     * POINTER_UP for index 1 with two, then UP with one. release must get the same xs as hold.
     */
    private void fingers(float[] xs, boolean down) {
        long now = SystemClock.uptimeMillis();
        for (int n = 1; n <= xs.length; n++) {
            int count = down ? n : xs.length - n + 1;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                properties[i] = new MotionEvent.PointerProperties();
                properties[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = xs[i];
                // Three quarters down the view, as view y grows downward.
                coords[i].y = view.getHeight() * 0.75f;
            }
            int action = count == 1 ? (down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP)
                    : (down ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
                            | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** Taps the middle of the actor as a finger would, on the stage that shows it. */
    public void tap(Actor actor) throws Exception {
        // Stage coordinates turned into screen coordinates, y down, which match the view's.
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(point);
        touch(point.x, point.y);
    }

    /** A quick horizontal swipe across the middle of the screen. */
    public void swipe(float fromX, float toX) throws Exception {
        float y = view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        frame();
        // Four moves 10 ms apart, then up at 50 ms. From 100 to 500 the moves are at 200, 300, 400
        // and 500.
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
            frame();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, toX, y, 0));
        frame();
    }

    public void key(int keyCode) throws Exception {
        keyDown(keyCode);
        keyUp(keyCode);
    }

    public void keyDown(int keyCode) throws Exception {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frame();
    }

    public void keyUp(int keyCode) throws Exception {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /** Tilts the device: an accelerometer reading, in m/s^2 along the device's axes. */
    public void tilt(float x, float y, float z) throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The tilt is handled in the frame that follows.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
        frame();
    }

    /**
     * Finishes the activity. The game's pause and dispose wait for the GL thread, so the host draws
     * frames from another thread while the activity goes through its lifecycle.
     */
    public void finish() throws Exception {
        activity.finish();
        // finish comes first so the controller's pause, stop and destroy run as an activity that
        // is ending.
        whileDrawing(() -> controller.pause().stop().destroy());
    }

    /** The activity goes to the background and comes back, as when an ad covers the game. */
    public void pauseAndResume() throws Exception {
        // Only pause waits for the GL thread; resume and its frame run on this thread.
        whileDrawing(() -> controller.pause());
        controller.resume();
        frame();
    }

    private void whileDrawing(Runnable lifecycle) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // A fault in a frame is raised after the lifecycle step, which would wait for the frame.
        AtomicReference<RuntimeException> fault = new AtomicReference<>();
        // Draws without resetting lastFrameTime, so these frames see real elapsed time.
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                try {
                    graphics.onDrawFrame(gl);
                } catch (RuntimeException e) {
                    // Only the first fault is kept.
                    fault.compareAndSet(null, e);
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        glThread.start();
        try {
            lifecycle.run();
        } finally {
            // The drawing thread is always stopped and joined before returning. An exception from
            // the lifecycle step wins over a frame fault.
            done.set(true);
            glThread.join();
        }
        if (fault.get() != null) {
            throw fault.get();
        }
    }
}
