/*
 * Declares interface z, with one method that takes an int layer and two getters that return an int
 * and a float.
 */
package com.amap.api.col.s2;

public interface z {
	public void a(int layer);

	public int f();
	
	public float d();
}
