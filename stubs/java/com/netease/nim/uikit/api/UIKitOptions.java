// Stand-in for NetEase NIM UIKit: the options NimUIKit.init is given.
package com.netease.nim.uikit.api;

public class UIKitOptions {
    /** Folder for the kit's cached pictures, sounds and logs. */
    public String appCacheDir;
}
