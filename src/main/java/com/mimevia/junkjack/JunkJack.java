/*
 * Sets up the game's Java side when the activity is created, then forwards lifecycle events to the
 * GL surface view and the audio mixer. onCreate builds the defaults, shop, text field and audio
 * before the surface view, which receives context(), and only then starts the licence check. Pause
 * and resume reach both the view and the mixer, and destroy releases the shop and audio before the
 * base class runs.
 */
package com.mimevia.junkjack;

import android.os.Bundle;

import com.mimevia.lib.Audio;
import com.mimevia.lib.Defaults;
import com.mimevia.lib.MySurfaceView;
import com.mimevia.lib.PixActivity;
import com.mimevia.lib.Shop;
import com.mimevia.lib.TextField;

/**
 * The game's activity: creates the Java side's parts, shows the GL surface and checks the licence.
 */
public class JunkJack extends PixActivity
{
    static
    {
        // Runs once, when the class is first initialised, so the native library is loaded before
        // onCreate or any GL task runs.
        System.loadLibrary("junkjack");
    }

    private MySurfaceView view;
    private Audio audio;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        defaults = new Defaults(getPreferences(MODE_PRIVATE));
        shop = new Shop(this);
        textField = new TextField();
        audio = new Audio();
        audio.setupAudio(this);
        view = new MySurfaceView(this, context());
        setContentView(view);
        checkLicense();
    }

    @Override
    public void runOnGLThread(Runnable runnable)
    {
        view.runOnGLThread(runnable);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        view.onPause();
        audio.pauseMixer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        view.onResume();
        audio.resumeMixer();
    }

    @Override
    protected void onDestroy()
    {
        shop.dispose();
        audio.destroyAudio();
        super.onDestroy();
    }
}
