/*
 * Holds one lazily created instance whose count field starts at zero; getUnreadCount returns that
 * field as it is.
 */
package com.dallavan.hcn.jieyi.main.helper;

/**
 * The number of unread system (verification) messages.
 */
public class SystemMessageUnreadManager {

    public static SystemMessageUnreadManager instance;

    /**
     * Being synchronized stops two threads from each creating an instance on the first call.
     */
    public static synchronized SystemMessageUnreadManager getInstance() {
        if (instance == null) {
            instance = new SystemMessageUnreadManager();
        }
        return instance;
    }

    public int sysMsgUnreadCount = 0;

    public int getUnreadCount() {
        return sysMsgUnreadCount;
    }
}
