/*
 * Declares interface y, which combines z and IMarker and adds methods that take a LatLng or a
 * Canvas or return a Rect or a p.
 */
package com.amap.api.col.s2;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.amap.api.interfaces.IMarker;
import com.amap.api.maps2d.model.LatLng;

public interface y extends z, IMarker {

	public p b();
	
	public void b(LatLng position);
	
	public Rect a();
	
	public void a(Canvas canvas);
	
	
}
