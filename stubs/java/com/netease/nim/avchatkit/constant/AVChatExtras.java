// Stand-in for NetEase AVChatKit: names of the extras of the intents a call notification opens.
package com.netease.nim.avchatkit.constant;

public final class AVChatExtras {
    /** Present when the intent comes from a call notification. */
    public static final String EXTRA_FROM_NOTIFICATION = "from_notification";
    /** The other party's account. */
    public static final String EXTRA_ACCOUNT = "account";

    private AVChatExtras() {
    }
}
