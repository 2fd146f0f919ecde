// Stand-in for NetEase NIM UIKit: the list adapter of the contact list.
package com.netease.nim.uikit.business.contact.core.model;

import android.widget.BaseAdapter;

public abstract class ContactDataAdapter extends BaseAdapter {
}
