// Stand-in for NetEase NIM SDK: the options NIMClient.init is given.
package com.netease.nimlib.sdk;

public class SDKOptions {
}
