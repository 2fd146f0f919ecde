/*
 * Pairs a dictionary id with a list of related control values. Equality compares only dicId, and
 * an object whose dicId is null equals nothing. The JSON methods read nothing and return null.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descrip: 项联动关联关系模型
 */

public class SFRelationVo extends AbsBaseVoSerializ {

    public String dicId;//关联控件的字典id
    public ArrayList<String> relationIds;//关联控件值集合

    public SFRelationVo(String dicId) {
        this.dicId = dicId;
    }

    public SFRelationVo() {
    }

    public boolean equals(Object obj) {
        if (dicId == null)
            return false;
        SFRelationVo other = (SFRelationVo) obj;
        return dicId.equals(other.dicId);
    }

    @Override
    public void buideJson(JSONObject json) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
