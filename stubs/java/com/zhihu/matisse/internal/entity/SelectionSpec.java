// Stand-in for Matisse: the settings of the running selection, handed from the builder to the picker screen.
package com.zhihu.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionSpec {

    private static SelectionSpec sCurrent = new SelectionSpec();

    public Set<MimeType> mimeTypes;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int maxSelectable = 1;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public float thumbnailScale = 0.5f;
    public int themeId;
    public ImageEngine imageEngine;

    /** Starts a new selection with default settings. */
    public static SelectionSpec newInstance() {
        sCurrent = new SelectionSpec();
        return sCurrent;
    }

    public static SelectionSpec getInstance() {
        return sCurrent;
    }
}
