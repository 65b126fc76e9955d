/*
 * Wraps a SharedPreferences store for key-value settings. Reads go straight to the preferences
 * with defaults of false, 0 or null. All the setters share one editor created on first use. Writes
 * only reach the store, and become visible to the getters, when synchronize commits and drops that
 * editor, after which the next setter starts a fresh one.
 */
package com.mimevia.lib;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Defaults {
	public Defaults(SharedPreferences preferences) {
		this.preferences = preferences;
	}
	
	public void clear() {
		editor.clear();
	}

	public boolean getBoolValue(final String name) {
		return preferences.getBoolean(name, false);
	}

	public float getFloatValue(final String name){
		return preferences.getFloat(name, 0);
	}

	public int getIntValue(final String name){
		return preferences.getInt(name, 0);
	}

	public String getStringValue(final String name) {
		return preferences.getString(name, null);
	}

	public String[] getStringsValue(final String name) {
		// Returns null for a missing key. The order of the stored strings is not guaranteed and
		// duplicates are merged, so ["a","a","b"] comes back as two elements.
		String[] value = null;
		if (has(name)) {
			Set<String> set = preferences.getStringSet(name, null);
			value = set.toArray(new String[set.size()]);
		}
		return value;
	}

	public boolean has(final String name) {
		return preferences.contains(name);
	}

    /**
     * The entry associated with the key is removed.
     * @param name
     */
    public void remove(final String name) {
        editor.remove(name);
    }

	public void setValue(final String name, final float value){
		startEdit();
		editor.putFloat(name, value);
	}
	
	public void setValue(final String name, final int val) {
		startEdit();
		editor.putInt(name, val);
	}
	
	public void setValue(final String name, final String val) {
		startEdit();
		editor.putString(name, val);
	}
	
	public void setValue(final String name, final boolean val) {
		startEdit();
		editor.putBoolean(name, val);
	}
	
	public void setValue(final String name, final String[] val) {
		startEdit();
		
		// The array is stored as a set; getStringsValue converts it back into an array.
		Set<String> set = new HashSet<String>(Arrays.asList(val));
		editor.putStringSet(name, set);
	}
	
	public void startEdit() {
		if (editor == null) {
			editor = preferences.edit();
		}
	}

	public void synchronize() {
		if (editor != null) {
			// commit writes synchronously; the editor is then dropped so later setters open a new
			// batch.
			editor.commit();
			editor = null;
		}
	}
	
	/*====================
	 * Private Members 
	 *====================*/
	private SharedPreferences.Editor editor;
	private final SharedPreferences preferences;
}
