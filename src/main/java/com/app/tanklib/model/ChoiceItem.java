package com.app.tanklib.model;

import java.io.Serializable;

/**
 * One entry of a choice list. Two items are equal when their index is equal, so lists find an
 * item by new ChoiceItem(index).
 */
public class ChoiceItem implements Serializable {
    public static final long serialVersionUID = 1L;
    public String index;
    public String itemName;
    public String dicValue;
    public boolean isChoice;

    public ChoiceItem(String index) {
        this.index = index;
    }

    public ChoiceItem(String index, String itemName) {
        this.index = index;
        this.itemName = itemName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChoiceItem)) {
            return false;
        }
        String other = ((ChoiceItem) obj).index;
        return index == null ? other == null : index.equals(other);
    }

    @Override
    public int hashCode() {
        return index == null ? 0 : index.hashCode();
    }

    @Override
    public String toString() {
        return itemName;
    }
}
