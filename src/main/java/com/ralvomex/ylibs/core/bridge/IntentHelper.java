package com.ralvomex.ylibs.core.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens by class.
 */
public class IntentHelper {

    /**
     * Starts clazz from context. A context that is not an activity starts it in a new task.
     */
    public static void startActivity(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
