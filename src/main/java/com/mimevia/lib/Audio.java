/*
 * Loads the FMOD native library when the class is first initialized, and wraps FMOD init, close
 * and native mixer pause and resume.
 */
package com.mimevia.lib;

import android.content.Context;

import org.fmod.FMOD;

/**
 * FMOD Audio object wrapper.
 *
 **/
public class Audio {
	static {
		System.loadLibrary("fmod");
	}

	public void destroyAudio(){
		FMOD.close();
	}

	public native void pauseMixer();
	public native void resumeMixer();
	
	public void setupAudio(Context ctx){
		FMOD.init(ctx);
	}
	
}
