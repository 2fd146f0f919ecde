// Stand-in for SmartRefreshLayout: what the layout needs of a header or footer view (its view, colours, and the pull state to show).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {

    int STATE_NONE = 0;
    int STATE_PULLING = 1;
    int STATE_RELEASE_TO_REFRESH = 2;
    int STATE_REFRESHING = 3;
    int STATE_FINISHED = 4;

    View getView();

    void setPrimaryColors(int... colors);

    void onStateChanged(int state);
}
