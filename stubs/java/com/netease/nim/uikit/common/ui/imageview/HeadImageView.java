// Stand-in for NetEase NIM UIKit: a round avatar; no avatar pictures can be fetched here, so a user's avatar is a plain grey disc.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeadImageView extends ImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadBuddyAvatar(String account) {
        ShapeDrawable avatar = new ShapeDrawable(new OvalShape());
        avatar.getPaint().setColor(0xFFBDBDBD);
        setImageDrawable(avatar);
    }
}
