package com.ralvomex.ylibs.core.cache;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide stack of the library's activities, filled by BaseFragmentActivity from onCreate to
 * onDestroy.
 */
public class ActivityManager implements ActivityManagerImpl {
    public static ActivityManager instance = new ActivityManager();
    public List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        return instance;
    }

    @Override
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Whether an activity of this class (or a subclass) is in the stack.
     */
    public boolean hasActivity(Context context, Class<? extends Activity> clazz) {
        for (Activity activity : activities) {
            if (clazz.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }
}
