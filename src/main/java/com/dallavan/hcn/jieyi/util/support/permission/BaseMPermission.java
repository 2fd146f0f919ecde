/*
 * Lists the three outcomes a permission request can end in, as a nested enum.
 */
package com.dallavan.hcn.jieyi.util.support.permission;

public class BaseMPermission {
    /*******
     *states after requesting the MPermission
     *
     ******/
    public enum MPermissionResultEnum{
        GRANTED,
        DENIED,
        DENIED_NEVER_ASK_AGAIN

    }

}
