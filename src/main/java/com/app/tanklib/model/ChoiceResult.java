/*
 * Holds the user's selection for a choice control, either one item (type 1, single) or a list
 * (type 2, multiple), and turns it into display text, a stored value string or an index string.
 * The parsing constructor rebuilds a selection from a comma-separated value string by matching
 * each value against the available items. After that, addResult and clear edit the selection. Each
 * rendering method rebuilds the shared sb buffer, and any type other than 1 or 2 gives empty
 * strings or false.
 */
package com.app.tanklib.model;

import com.app.tanklib.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Descrip: 选择项结果
 */
public class ChoiceResult implements Serializable {
    /**
     * Selection mode: 1 is single, 2 is multiple. It stays 0 when the parsing constructor gets an
     * empty value, and then every getter returns an empty string or false.
     */
    public int type = 0;
    //单选
    public ChoiceItem result;
    //多选
    public List<ChoiceItem> results = new ArrayList<ChoiceItem>();
    /**
     * Scratch buffer that each getter replaces, so after a call it holds only the last method's
     * output.
     */
    public StringBuffer sb;

    public ChoiceResult(int type) {
        this.type = type;
    }

    public ChoiceResult(int type, String choiceValue, ArrayList<ChoiceItem> items) {
        // Returns before type is set, so an empty value leaves the object with no mode instead of
        // the requested one.
        if (StringUtil.isEmpty(choiceValue))
            return;
        this.type = type;
        //单选
        if (type == 1) {
            // A probe item built from the value is swapped for the matching element of items, as
            // ChoiceItem's equals decides, so that it carries the item's name and dictionary
            // value. With no match, the bare probe is kept.
            result = new ChoiceItem(choiceValue);
            if (items.indexOf(result) != -1)
                result = items.get(items.indexOf(result));
        } else if (type == 2) {//多选
            // For example, "3,7" where only 3 matches adds just that item. Values with no match
            // are dropped, unlike in the single case.
            String[] temp = choiceValue.split(",");
            if (temp != null && temp.length > 0) {
                int index;
                for (int i = 0; i < temp.length; i++) {
                    index = items.indexOf(new ChoiceItem(temp[i]));
                    if (index != -1)
                        results.add(items.get(index));
                }
            }
        }
    }

    /**
     * Type 1 replaces the current item, type 2 appends without a duplicate check, and type 0
     * ignores the call.
     */
    public void addResult(ChoiceItem item) {
        if (type == 1)
            result = item;
        else if (type == 2)
            results.add(item);
    }

    public void clear() {
        result = null;
        results.clear();
    }

    /**
     * Matches against each item's index field, not its dictionary value. An empty argument is
     * never found.
     */
    public boolean contain(String index) {
        if (StringUtil.isEmpty(index))
            return false;
        if (type == 1)
            return result != null && index.equals(result.index);
        else if (type == 2) {
            for (ChoiceItem item : results) {
                if (index.equals(item.index))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same test as contain but without the empty check on key. For type 2, a miss falls through to
     * default and returns false.
     */
    public boolean contains(String key) {
        switch (type) {
            case 1:
                return result != null && key.equals(result.index);
            case 2:
                for (ChoiceItem item : results) {
                    if (key.equals(item.index))
                        return true;
                }
            default:
                return false;
        }
    }

    public String getDisplayValue() {
        sb = new StringBuffer();
        switch (type) {
            case 1:
                if (result == null)
                    return "请选择";
                return result.itemName;
            case 2:
                //结果集合
                if (results != null) {
                    for (ChoiceItem item : results) {
                        sb.append(item.itemName).append(",");
                    }
                }
                // Removes the trailing comma, so items named A and B give "A,B".
                if (sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1);
                // An empty selection shows the prompt text instead of an empty string.
                if (sb.length() == 0)
                    return "请选择";
                return sb.toString();
            default:
                return "";
        }
    }

    public String getValue() {
        sb = new StringBuffer();
        switch (type) {
            case 1:
                if (result == null)
                    return "";
                // Uses dicValue when it is non-empty, otherwise index.
                return String.valueOf(StringUtil.isEmpty(result.dicValue) ? result.index : result.dicValue);
            case 2:
                //值结果集合
                for (ChoiceItem item : results) {
                    // For example, one item with dicValue "x" and one with an empty dicValue and
                    // index "2" give "x,2".
                    sb.append(StringUtil.isEmpty(item.dicValue) ? item.index : item.dicValue).append(",");
                }
                int i = sb.length();
                if (i > 0)
                    sb.deleteCharAt(i - 1);
                return sb.toString();
            default:
                return "";
        }
    }

    public String getIndexValue() {
        // Same joining as getValue, but it always uses index and ignores dicValue.
        sb = new StringBuffer();
        switch (type) {
            case 1:
                if (result == null)
                    return "";
                else
                    return String.valueOf(result.index);
            case 2:
                //编号结果集合
                for (ChoiceItem item : results) {
                    sb.append(item.index).append(",");
                }
                int i = sb.length();
                if (i > 0)
                    sb.deleteCharAt(i - 1);
                return sb.toString();
            default:
                return "";
        }
    }

    /**
     * 是否已经选择了条目
     */
    public boolean isNotEmpty() {
        // Type 2 needs at least one element. Type 0 always counts as empty.
        switch (type) {
            case 1:
                return result != null;
            case 2:
                return results != null && results.size() > 0;
            default:
                return false;
        }
    }
}
