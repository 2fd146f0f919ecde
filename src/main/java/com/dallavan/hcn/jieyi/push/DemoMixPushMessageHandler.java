package com.dallavan.hcn.jieyi.push;

import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

/**
 * The app's handler of IM messages that arrive through a phone maker's push channel; it keeps the
 * SDK's default handling (open the launcher screen).
 */
public class DemoMixPushMessageHandler implements MixPushMessageHandler {
}
