/*
 * Describes one cascade link between form items: a condition string, value, that isInRange tests
 * against an entered number. Equality looks only at nodeid, so list lookups such as indexOf treat
 * links to the same node as equal. The JSON methods read nothing and return null.
 */
package com.app.tanklib.model.sf;

import com.app.tanklib.model.AbsBaseVoSerializ;
import com.app.tanklib.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descrip: 项联动级联关系模型
 */

public class SFCascadeVo extends AbsBaseVoSerializ {
    public int id;
    public int dicid;//关联控件的字典id
    public int type;

    public String value;//关联类型对应的值
    public String correspondingValues;//关联控件值集合
    public int nodeid;//联动相关联的项

    public int relationnodeid;

    public SFCascadeVo(int nodeid) {
        this.nodeid = nodeid;
    }

    public SFCascadeVo() {
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SFCascadeVo)) {
            return false;
        }
        SFCascadeVo other = (SFCascadeVo) obj;
        return this.nodeid == other.nodeid ? true : false;
    }

    /**
     * 指标值是否在变化范围
     */
    public boolean isInRange(String indexValue) {
        // An empty condition with type 5 or above counts as a match without checking the input.
        if (StringUtil.isEmpty(value) && type >= 5)//选择
            return true;
        if (!StringUtil.isNumeric(indexValue))
            return false;
        double inputValue = Double.parseDouble(indexValue);
        // The two-character operators are checked before ">" and "<" because ">=" also contains
        // ">". For example, value ">=10" with input "12" compares 12 >= 10 and returns true, and
        // "=5" reaches the last branch.
        if (value.contains(">=")) {
            return inputValue >= Double.parseDouble(value.substring(2, value.length()));
        } else if (value.contains("<=")) {
            return inputValue <= Double.parseDouble(value.substring(2, value.length()));
        } else if (value.contains(">")) {
            return inputValue > Double.parseDouble(value.substring(1, value.length()));
        } else if (value.contains("<")) {
            return inputValue < Double.parseDouble(value.substring(1, value.length()));
        } else if (value.contains("=")) {
            return inputValue == Double.parseDouble(value.substring(1, value.length()));
        }
        // A condition with no operator never matches.
        return false;
    }

    @Override
    public void buideJson(JSONObject json) throws JSONException {

    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
