package com.dallavan.hcn.jieyi.view.jdaddressselector;

import java.util.ArrayList;

public interface SelectedListener {
    /**
     * The picked choice of every level, top level first, one entry per level of the Selector;
     * a level that had no choices (picking ended above it) has a null entry.
     */
    void onAddressSelected(ArrayList<ISelectAble> selectAbles);
}
