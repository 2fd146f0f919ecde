// Stand-in for NetEase NIM UIKit: one row of the contact list.
package com.netease.nim.uikit.business.contact.core.item;

public abstract class AbsContactItem {
    public abstract int getItemType();

    /** The group (e.g. initial letter) the row is listed under. */
    public abstract String belongsGroup();
}
