/*
 * Starts the ActiveAndroid database and keeps a static flag that reports whether that start has
 * finished.
 */
package cn.belvatix.android.thermometer.model;

import android.content.Context;

import com.activeandroid.ActiveAndroid;

public class BelvatixStorage {
	private static boolean initFinish = false;

	public static void initialize(Context context) {
		ActiveAndroid.initialize(context);
		// The flag is set only after initialize returns, so a throw leaves it false.
		initFinish = true;
	}

	public static boolean isInitFinished() {
		return initFinish;
	}

	public enum StorageEvent {
		INIT_STORAGE;
	}

}
