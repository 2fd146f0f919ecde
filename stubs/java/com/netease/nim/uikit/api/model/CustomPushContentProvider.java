// Stand-in for NetEase NIM UIKit: the app's provider of the push text of the messages it sends.
package com.netease.nim.uikit.api.model;

public interface CustomPushContentProvider {
}
