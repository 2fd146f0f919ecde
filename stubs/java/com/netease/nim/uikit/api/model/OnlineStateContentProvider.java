// Stand-in for NetEase NIM UIKit: the app's provider of the online-state texts shown next to contacts.
package com.netease.nim.uikit.api.model;

public interface OnlineStateContentProvider {
}
