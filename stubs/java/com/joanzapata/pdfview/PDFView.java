// Stand-in for AndroidPdfViewer: shows a PDF file's pages one under another, drawn by Android's PdfRenderer, and reports the page in view.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends ScrollView {

    private final LinearLayout mPages;
    private OnPageChangeListener mOnPageChangeListener;
    private int mPageCount;
    private int mCurrentPage;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.VERTICAL);
        addView(mPages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File mFile;
        private int mDefaultPage = 1;
        private OnPageChangeListener mPageChange;
        private OnLoadCompleteListener mLoad;

        private Configurator(File file) {
            mFile = file;
        }

        /** The page (1-based) shown first. */
        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mLoad = listener;
            return this;
        }

        /** Opens and draws the file; a file that can't be read as a PDF throws. */
        public void load() {
            // This stub draws every page at once on the calling thread, at the view's width,
            // before load() returns and before the load listener hears of it; the library decodes
            // the document in a background task, calls the listener when that ends, and draws
            // pages as they come into view, with zoom.
            open(mFile, mDefaultPage, mPageChange, mLoad);
        }
    }

    private void open(File file, final int defaultPage, OnPageChangeListener pageChange, final OnLoadCompleteListener load) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mPages.removeAllViews();
        mOnPageChangeListener = pageChange;
        mCurrentPage = 0;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            mPageCount = renderer.getPageCount();
            for (int i = 0; i < mPageCount; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.bottomMargin = 8;
                    mPages.addView(view, lp);
                }
            }
        } catch (IOException | LinkageError e) {
            // LinkageError: the renderer's platform side is missing (as on a plain JVM under Robolectric).
            throw new IllegalStateException("cannot open " + file, e);
        }
        if (load != null) {
            load.loadComplete(mPageCount);
        }
        post(new Runnable() {
            @Override
            public void run() {
                int index = Math.min(Math.max(defaultPage, 1), Math.max(mPageCount, 1)) - 1;
                if (index < mPages.getChildCount()) {
                    scrollTo(0, mPages.getChildAt(index).getTop());
                }
                reportPage();
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportPage();
    }

    /** The page under the middle of the view is the current one; the listener hears of each change. */
    private void reportPage() {
        if (mPageCount == 0) {
            return;
        }
        int middle = getScrollY() + getHeight() / 2;
        int page = 1;
        for (int i = 0; i < mPages.getChildCount(); i++) {
            if (mPages.getChildAt(i).getTop() <= middle) {
                page = i + 1;
            }
        }
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageChanged(page, mPageCount);
            }
        }
    }
}
