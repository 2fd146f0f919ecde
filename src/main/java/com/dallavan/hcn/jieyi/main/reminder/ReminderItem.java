/*
 * Pairs a badge id, fixed at construction, with an unread count that starts at zero.
 */
package com.dallavan.hcn.jieyi.main.reminder;

/**
 * The unread count of one badge.
 */
public class ReminderItem {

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
