package com.dallavan.hcn.jieyi.contact.helper;

public class UserUpdateHelper {
    public final static String TAG = "UserUpdateHelper";

    /**
     * Shared log tag, so the update callback's messages appear under this helper's name.
     */
    public static String getTag() {
        return TAG;
    }

}
