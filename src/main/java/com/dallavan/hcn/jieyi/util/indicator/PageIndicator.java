/*
 * Marks a view pager indicator that also listens for page changes.
 */
package com.dallavan.hcn.jieyi.util.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
