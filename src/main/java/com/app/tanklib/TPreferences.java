/*
 * Wraps a context's default SharedPreferences with typed getters and setters, and hands out a
 * shared instance that is looked up as a named system service rather than built here. Getters
 * return false, 0 or null when a key is absent, and setters commit each change synchronously.
 */
package com.app.tanklib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TPreferences {
	public SharedPreferences mPrefs;

	public TPreferences(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Asks the AppContext context first and then its application context, and throws
	 * IllegalStateException when neither returns an instance under that service name.
	 */
	public static TPreferences getInstance() {
		Context context = AppContext.getContext();

		TPreferences prefs = (TPreferences) context.getSystemService("com.dallavan.app.preferences");
		if (prefs == null) {
			prefs = (TPreferences) context.getApplicationContext().getSystemService("com.dallavan.app.preferences");
		}
		if (prefs == null) {
			throw new IllegalStateException("TPreferences not available");
		}
		return prefs;
	}

	public boolean getBooleanData(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public long getLongData(String key) {
		return mPrefs.getLong(key, 0);
	}

	public String getStringData(String key) {
		return mPrefs.getString(key, null);
	}

	public void setBooleanData(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void setLongData(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void setStringData(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

}
