package com.dallavan.hcn.jieyi.main.helper;

import com.dallavan.hcn.jieyi.main.reminder.ReminderManager;

/**
 * The number of unread system (verification) messages; a change is passed on to the reminder
 * badges.
 */
public class SystemMessageUnreadManager {

    public static SystemMessageUnreadManager instance;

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

    public synchronized void setSysMsgUnreadCount(int unreadCount) {
        sysMsgUnreadCount = unreadCount;
        ReminderManager.getInstance().updateContactUnreadNum(unreadCount);
    }
}
