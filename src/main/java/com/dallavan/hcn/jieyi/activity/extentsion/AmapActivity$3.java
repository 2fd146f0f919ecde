/*
 * Click listener that starts navigation from the activity's last known location to the stored
 * position, labelled with the hospital's full name; all three fields must be set before a click
 * arrives.
 */
package com.dallavan.hcn.jieyi.activity.extentsion;

import android.view.View;

import com.amap.api.services.core.LatLonPoint;
import com.dallavan.hcn.jieyi.model.HosVo;

public class AmapActivity$3 implements View.OnClickListener {
    public AmapActivity activity;
    public LatLonPoint position;
    public HosVo hosVo;

    @Override
    public void onClick(View v) {
        AmapActivity.openNavigation(activity, AmapActivity.getMyLocation(activity), position.getLatitude(), position.getLongitude(), hosVo.fullName);
    }
}
