/*
 * Keeps a process-wide list of open activities and finishes groups of them on request; index 0
 * holds the first one added and the end holds the most recent. Activities join and leave through
 * addActivity and removeActivity, and the bulk methods walk the list from its end downwards. Both
 * bulk methods first copy the activities to close into a separate list, then finish and remove
 * each one, so removal never shifts indexes that are still being read.
 */
package com.dallavan.hcn.jieyi.util;

import android.app.Activity;
import android.content.Context;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.ralvomex.ylibs.core.cache.ActivityManagerImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManager implements ActivityManagerImpl {
    /**
     * Created eagerly; the list below is static as well, so any instance would share it.
     */
    public static ActivityManager instance = new ActivityManager();
    public static List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    /**
     * Duplicates are allowed; removeActivity drops only the first matching entry.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭堆栈中除最底部以外的所有Activity
     */
    public boolean finishAll() {
        int size = activities.size();
        List<Activity> list = new ArrayList<>();
        // Stops above index 0, so with 4 entries indexes 3, 2 and 1 are finished and the bottom
        // activity stays; with 0 or 1 entries nothing happens.
        for (int i = size - 1; i > 0; i--) {
            Activity activity = activities.get(i);
            list.add(activity);
        }

        for (Activity activity : list) {
            activity.finish();
            activities.remove(activity);
        }
        return true;
    }



    /**
     * 获得当前的堆栈集合
     */
    public List<Activity> getActivities() {
        // Returns the live shared list, not a copy, so changes a caller makes show up in every
        // other method here.
        return activities;
    }


    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 判断当前堆栈内是否有该class Activity
     */
    public boolean hasActivity(Class<? extends Activity> clz) {
        List<Activity> activities = getActivities();
        boolean result = false;
        if (clz != null) {
            if (activities != null && activities.size() > 0) {
                Iterator<Activity> it = activities.iterator();
                while (it.hasNext()) {
                    Activity act = it.next();
                    if (isActivityOfClass(act, clz)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean isActivityOfClass(Activity activity, Class<? extends Activity> clz) {
        // Walks from the runtime class up through its superclasses and stops before Activity
        // itself, so a subclass of clz counts as a match while passing Activity.class never does.
        for (Class cls = activity.getClass(); cls != Activity.class; cls = cls.getSuperclass()) {
            if (cls == clz) {
                return true;
            }
        }
        return false;
    }


    /**
     * 打开并清除顶层
     */
    public boolean startActivityClearingTop(Context context, Class<? extends Activity> clz) {
        if (clz == null) {
            return false;
        }
        boolean isHas = false;
        int size = activities.size();
        List<Activity> list = new ArrayList<>();
        // Going from the top down, collects every activity above the first match: with stack A, B,
        // C, D and target B, D and C are finished and B becomes the top. With no match, the whole
        // list is collected.
        for (int i = size - 1; i >= 0; i--) {
            Activity curtAct = activities.get(i);
            if (isActivityOfClass(curtAct, clz)) {
                isHas = true;
                break;
            }
            list.add(curtAct);
        }

        // A new instance is started only when none exists, and before any finishing, so with no
        // match every old activity is closed behind the new one.
        if (!isHas) {
            IntentHelper.startActivity(context, clz);
        }

        for (Activity activity : list) {
            activity.finish();
            activities.remove(activity);
        }
        return true;
    }
}
