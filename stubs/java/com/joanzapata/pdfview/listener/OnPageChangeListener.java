// Stand-in for AndroidPdfViewer: told which page (1-based) is shown, of how many.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
