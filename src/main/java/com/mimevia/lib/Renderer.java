/*
 * GLSurfaceView renderer that hands drawing to native code and lets other threads queue work for
 * the GL thread. On each surface creation it passes the activity's helpers to native
 * setEnvironment and then calls init. Each frame first runs and clears the queued runnables, then
 * calls render.
 */
package com.mimevia.lib;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer
{
    private final PixActivity activity;
    /**
     * Runnables queued by runOnGLThread from any thread, guarded by the list's own monitor and
     * drained once per frame.
     */
    private List<Runnable> events;

    native void init();
    native void render();
    native void resize(int width, int height);
    native void setEnvironment(PixActivity activity, ContextWrapper contextwrapper, AssetManager assetmanager, Defaults defaults, TextField textfield, Shop shop, Achievements achievements, Multiplayer multiplayer);

    Renderer(PixActivity activity)
    {
        this.activity = activity;
        events = new ArrayList<Runnable>();
    }

    public void onDrawFrame(GL10 gl10)
    {
        // The unlocked emptiness check avoids taking the lock on frames with nothing queued. A
        // runnable added just after the check runs on the next frame.
        if(!events.isEmpty())
        {
            synchronized(events)
            {
                for(Runnable event : events) event.run();
                events.clear();
            }
        }
        render();
    }

    public void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        resize(width, height);
    }

    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        setEnvironment(activity, activity.context(), activity.assets(), activity.defaults(), activity.textField(), activity.shop(), activity.achievements(), activity.multiplayer());
        init();
    }

    public void runOnGLThread(Runnable runnable)
    {
        synchronized(events)
        {
            events.add(runnable);
        }
    }

}
