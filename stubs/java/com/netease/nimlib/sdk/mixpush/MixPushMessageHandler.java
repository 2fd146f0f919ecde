// Stand-in for NetEase NIM SDK: the app's handler of messages that arrive through a phone maker's push channel.
package com.netease.nimlib.sdk.mixpush;

public interface MixPushMessageHandler {
}
