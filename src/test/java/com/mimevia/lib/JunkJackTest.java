/*
 * Robolectric tests of the game activity through a test host. Host.start creates the activity,
 * Host.renderer and Host.view reach its surface parts, and Engine.log records, in order, the calls
 * that reach the engine. The setup clears the log after start-up; the tests then drive the
 * renderer, touch events, defaults, URL opening, standby, device queries and the pause and resume
 * lifecycle, and check the log or Android state.
 */
package com.mimevia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mimevia.junkjack.JunkJack;

import host.Engine;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkJackTest {
    private ActivityController<JunkJack> controller;
    private JunkJack activity;
    private Renderer renderer;

    @Before
    public void start() {
        controller = Host.start();
        activity = controller.get();
        renderer = Host.renderer(activity);
        // Start-up calls are dropped, so each test sees only the calls it causes.
        Engine.log.clear();
    }

    @Test
    public void surfaceCreationHandsTheEngineItsEnvironmentThenInitAndTheSize() {
        // The GL arguments are null; the assertions look only at what reaches the engine.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        List<Object> environment = Arrays.asList(Engine.environment);
        // Index 1 is compared with itself, so for that element only the non-null check below
        // applies; the other seven are checked by identity and in this order.
        assertEquals(Arrays.asList(activity, environment.get(1), activity.getAssets(), activity.defaults(), activity.textField(),
                activity.shop(), activity.achievements(), activity.multiplayer()), environment);
        assertFalse(environment.contains(null));
        // setEnvironment comes before init, and the size from onSurfaceChanged arrives as "resize
        // 800 480".
        assertEquals(List.of("setEnvironment", "init", "resize 800 480"), Engine.log);
    }

    @Test
    public void aGlThreadTaskRunsOnceAtTheNextFrameBeforeRender() {
        activity.runOnGLThread(() -> Engine.log.add("task"));
        // Queuing the task runs nothing; it waits for a frame.
        assertEquals(List.of(), Engine.log);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // The task runs once, before the first frame's render, and not again on the second frame.
        assertEquals(List.of("task", "render", "render"), Engine.log);
    }

    @Test
    public void tapDragAndLongPressReachTheEngineAtTheNextFrame() {
        View view = Host.view(activity);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart are expected to give "onTap 10 20".
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 20, 0));
        // A drag from (100,100) through (200,100) to (300,100) is expected to give three scroll
        // entries, one per move and one for the up, with the numbers given below.
        view.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_MOVE, 200, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t + 100, t + 140, MotionEvent.ACTION_MOVE, 300, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t + 100, t + 160, MotionEvent.ACTION_UP, 300, 100, 0));
        t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
        // Idling the main looper for one second lets the long-press delay run out while the finger
        // is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 60, 0));
        // Touches are queued, so nothing reaches the engine until a frame is drawn.
        assertEquals(List.of(), Engine.log);
        // One frame delivers every queued event in order, then renders.
        renderer.onDrawFrame(null);
        assertEquals(List.of("onTap 10 20", "onScroll 200 100 1", "onScroll 300 100 2", "onScroll 300 100 4",
                "onLongPress 50 60 1", "onLongPress 50 60 4", "render"), Engine.log);
    }

    @Test
    public void defaultsKeepEachTypeOnceSynchronized() {
        Defaults defaults = activity.defaults();
        defaults.setValue("int", 3);
        defaults.setValue("float", 1.5f);
        defaults.setValue("string", "text");
        defaults.setValue("bool", true);
        // The duplicate "b" is stored once and the order is not kept, so the read-back below is
        // sorted before comparing.
        defaults.setValue("strings", new String[] {"b", "a", "b"});
        // A set value is not visible until synchronize.
        assertFalse(defaults.has("int"));
        defaults.synchronize();
        assertEquals(3, defaults.getIntValue("int"));
        assertEquals(1.5f, defaults.getFloatValue("float"), 0);
        assertEquals("text", defaults.getStringValue("string"));
        assertTrue(defaults.getBoolValue("bool"));
        String[] strings = defaults.getStringsValue("strings");
        Arrays.sort(strings);
        assertEquals(List.of("a", "b"), Arrays.asList(strings));
        // A key never set reads as null.
        assertNull(defaults.getStringsValue("missing"));

        // Removal and clearing take effect only between startEdit and synchronize.
        defaults.startEdit();
        defaults.remove("int");
        defaults.synchronize();
        assertFalse(defaults.has("int"));
        assertTrue(defaults.has("string"));
        defaults.startEdit();
        defaults.clear();
        defaults.synchronize();
        assertFalse(defaults.has("string"));
    }

    @Test
    public void openUrlStartsAViewerOnlyWhenOneExists() {
        String url = "https://example.org/page";
        // With no activity resolving the view intent, openURL returns false and starts nothing.
        assertFalse(activity.openURL(url));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.name = "Viewer";
        viewer.activityInfo.applicationInfo = new ApplicationInfo();
        viewer.activityInfo.applicationInfo.packageName = "viewer";
        // Registers a viewer for exactly this view intent, so the second call finds one and starts
        // it with the URL as data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
        assertTrue(activity.openURL(url));
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void standbyTogglesTheKeepScreenOnFlag() {
        // disableStandby sets FLAG_KEEP_SCREEN_ON and enableStandby clears it.
        activity.disableStandby();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.enableStandby();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void deviceFacts() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService("wifi")).setConnectionInfo(info);
        // The Wi-Fi address comes back as a dotted string.
        assertEquals("127.0.0.1", activity.getLocalIP());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory is returned only while storage is mounted; removed storage gives null.
        assertEquals(Environment.getExternalStorageDirectory().toString(), activity.externalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(activity.externalStorageDirectory());

        ConfigurationInfo configuration = new ConfigurationInfo();
        ActivityManager manager = (ActivityManager) activity.getSystemService("activity");
        // OpenGL ES versions are packed with the major number in the upper 16 bits, so 0x20000 is
        // 2.0 and passes while 0x10001 is 1.1 and fails.
        configuration.reqGlEsVersion = 0x20000;
        shadowOf(manager).setDeviceConfigurationInfo(configuration);
        assertTrue(activity.hasGLES20());
        configuration.reqGlEsVersion = 0x10001;
        assertFalse(activity.hasGLES20());
    }

    @Test
    public void pauseAndResumeSwitchRenderModeAndMixer() {
        GLSurfaceView view = Host.view(activity);
        // Pausing switches the view to render only when dirty, and resuming switches back to
        // continuous rendering; the mixer is paused and then resumed, in that order.
        controller.pause();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        controller.resume();
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        assertEquals(List.of("pauseMixer", "resumeMixer"), Engine.log);
    }
}
