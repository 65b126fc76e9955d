/*
 * Hosts the OpenGL ES 2.0 surface that draws through the library Renderer. Touch input goes to
 * Controls both directly and through a GestureDetector that uses Controls as its listener.
 */
package com.mimevia.lib;

import android.content.ContextWrapper;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mimevia.junkjack.JunkJack;

public class MySurfaceView extends GLSurfaceView
{
    private final com.mimevia.lib.Renderer renderer;
    private final GestureDetector detector;
    private final Controls controls;

    public MySurfaceView(JunkJack activity, ContextWrapper contextwrapper)
    {
        super(contextwrapper);
        renderer = new com.mimevia.lib.Renderer(activity);
        // Requests an ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil.
        // GLSurfaceView requires these calls to come before setRenderer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setPreserveEGLContextOnPause(true);
        setRenderer(renderer);
        setFocusableInTouchMode(true);
        setFocusable(true);
        controls = new Controls(contextwrapper, this);
        detector = new GestureDetector(contextwrapper, controls);
        detector.setIsLongpressEnabled(true);
    }

    public Controls getControls()
    {
        return controls;
    }

    public void onPause()
    {
        // Drawing drops to on-demand while paused and returns to continuous rendering on resume.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        super.onPause();
    }

    public void onResume()
    {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        super.onResume();
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // Controls sees every raw event first, and the gesture detector's result decides whether
        // the event counts as handled.
        controls.onTouchEvent(motionevent);
        return detector.onTouchEvent(motionevent);
    }

    public void runOnGLThread(Runnable runnable)
    {
        renderer.runOnGLThread(runnable);
    }
}
