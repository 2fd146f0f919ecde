package com.dallavan.hcn.jieyi.main.reminder;

/**
 * The unread count of one badge; id 1 is the contacts' verification reminder.
 */
public class ReminderItem {

    public static final int CONTACT = 1;

    public int id;
    public int unread;

    public ReminderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }
}
