/*
 * Holds a list of integers for a mutual-exclusion relation between controls. The list starts null,
 * and the JSON methods neither fill it nor produce output.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descrip: 控件间的互斥关系
 */

public class SFFieldMutexVo extends AbsBaseVoSerializ {

    public ArrayList<Integer> lists;

    public SFFieldMutexVo() {

    }

    @Override
    public void buideJson(JSONObject json) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
