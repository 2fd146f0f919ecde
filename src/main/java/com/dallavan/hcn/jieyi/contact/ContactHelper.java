package com.dallavan.hcn.jieyi.contact;

/**
 * Contact settings of the UI kit, called once the kit is started.
 */
public class ContactHelper {

    /**
     * The app keeps the kit's own contact behaviour, so there is nothing to register.
     */
    public static void init() {
    }
}
