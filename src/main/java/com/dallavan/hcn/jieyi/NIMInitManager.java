package com.dallavan.hcn.jieyi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Process-wide IM set-up done once the SDK is started in the main process: the status-bar
 * notification texts follow the system language, so a language change applies the notification
 * setting again.
 */
public class NIMInitManager {

    public static NIMInitManager instance;

    public static synchronized NIMInitManager getInstance() {
        if (instance == null) {
            instance = new NIMInitManager();
        }
        return instance;
    }

    public BroadcastReceiver localeReceiver;

    /**
     * register true starts listening, false stops.
     */
    public void init(boolean register) {
        Context context = IMCache.getContext();
        if (register) {
            if (localeReceiver == null) {
                localeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                            AppApplication.refreshNotificationConfig();
                        }
                    }
                };
                context.registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
            }
        } else if (localeReceiver != null) {
            context.unregisterReceiver(localeReceiver);
            localeReceiver = null;
        }
    }
}
