// Stand-in for SmartRefreshLayout: the view placed under the content for loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
