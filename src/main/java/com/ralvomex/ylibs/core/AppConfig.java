/*
 * Holds one shared flag, false by default, that picks which loading indicator the empty views
 * show.
 */
package com.ralvomex.ylibs.core;

public class AppConfig {
    public static AppConfig instance = new AppConfig();
    public static AppConfig getInstance() {
        return instance;
    }
    public boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }
}
