// Stand-in for AndroidPdfViewer: told once the document is open, with its page count.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
