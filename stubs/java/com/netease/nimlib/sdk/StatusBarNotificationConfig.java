// Stand-in for NetEase NIM SDK: how new messages are shown in the status bar.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
