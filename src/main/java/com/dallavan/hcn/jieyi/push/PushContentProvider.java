package com.dallavan.hcn.jieyi.push;

import com.netease.nim.uikit.api.model.CustomPushContentProvider;

/**
 * The app's provider of the push texts of the IM messages it sends; it keeps the kit's defaults.
 */
public class PushContentProvider implements CustomPushContentProvider {
}
