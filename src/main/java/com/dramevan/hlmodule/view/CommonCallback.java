/*
 * Single-method callback that passes a string result back to its caller.
 */
package com.dramevan.hlmodule.view;

public interface CommonCallback {
	public void onResult(String value);
}
