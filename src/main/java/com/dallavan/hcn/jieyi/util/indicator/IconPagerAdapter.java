package com.dallavan.hcn.jieyi.util.indicator;

/**
 * Lets a page indicator ask the adapter for an icon resource id for each page index.
 */
public interface IconPagerAdapter {
  /**
   * Get icon representing the page at {@code index} in the adapter.
   */
  int getIconResId(int index);
}
