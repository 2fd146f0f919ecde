package com.dallavan.hcn.jieyi.view.jdaddressselector;

/**
 * One choice of the address picker: a province, city, district or township.
 */
public interface ISelectAble {
    /**
     * The name shown in the list and the tab.
     */
    String getName();

    /**
     * The region code; it is passed to DataProvider.provideData for the next level.
     */
    String getId();
}
