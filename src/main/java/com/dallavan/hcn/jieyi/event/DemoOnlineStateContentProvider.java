package com.dallavan.hcn.jieyi.event;

import com.netease.nim.uikit.api.model.OnlineStateContentProvider;

/**
 * The app's provider of the online-state texts the UI kit shows next to contacts; it keeps the
 * kit's defaults.
 */
public class DemoOnlineStateContentProvider implements OnlineStateContentProvider {
}
