package com.dallavan.hcn.jieyi.main;

import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.IMCache;

/**
 * Clears the process's IM state on logout.
 */
public class LogoutHelper {

    public static void logout() {
        IMCache.setAccount(null);
        Constants.IM_LOGGED_IN = false;
    }
}
