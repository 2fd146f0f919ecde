/*
 * Pairs an AMap 2D marker with a department, a hospital record and an int index, and has no
 * behaviour of its own.
 */
package com.dallavan.hcn.jieyi.model;

import com.amap.api.maps2d.model.Marker;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;

public class MapShowModel {
    public Marker marker;

    public JieyiDepartment department;

    public HosVo hosVo;

    public int index;
}
