/*
 * Keeps one lazily created instance that holds a list of badge callbacks. Callers register and
 * unregister UnreadNumChangedCallback objects. Duplicates are found through contains, which
 * compares with equals.
 */
package com.dallavan.hcn.jieyi.main.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the callbacks of the unread-count badges.
 */
public class ReminderManager {

    public static ReminderManager instance;

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    public final List<UnreadNumChangedCallback> unreadNumChangedCallbacks = new ArrayList<>();

    /**
     * A callback registered twice is kept once; null is ignored.
     */
    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        if (cb != null && !unreadNumChangedCallbacks.contains(cb)) {
            unreadNumChangedCallbacks.add(cb);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        // Removing a callback that was never registered, or null, leaves the list unchanged.
        unreadNumChangedCallbacks.remove(cb);
    }

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }
}
