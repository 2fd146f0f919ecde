package com.dallavan.hcn.jieyi.main.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands unread-count changes of the badges to the registered callbacks (on the calling thread).
 */
public class ReminderManager {

    public static ReminderManager instance;

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    public final ReminderItem contactItem = new ReminderItem(ReminderItem.CONTACT);

    public final List<UnreadNumChangedCallback> unreadNumChangedCallbacks = new ArrayList<>();

    /**
     * Sets the verification reminder's count and tells every callback.
     */
    public void updateContactUnreadNum(int unread) {
        contactItem.unread = unread;
        for (UnreadNumChangedCallback callback : new ArrayList<>(unreadNumChangedCallbacks)) {
            callback.onUnreadNumChanged(contactItem);
        }
    }

    /**
     * A callback registered twice is kept once; null is ignored.
     */
    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        if (cb != null && !unreadNumChangedCallbacks.contains(cb)) {
            unreadNumChangedCallbacks.add(cb);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        unreadNumChangedCallbacks.remove(cb);
    }

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }
}
