// Stand-in for SmartRefreshLayout: what a refresh layout offers to its listeners and to the default header/footer creators.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** The header takes the first colour as its background and the second as its text colour. */
    RefreshLayout setPrimaryColorsId(int... primaryColorId);
}
