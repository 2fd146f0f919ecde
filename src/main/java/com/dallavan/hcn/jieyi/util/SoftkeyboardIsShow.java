/*
 * Detects the soft keyboard by watching layout passes of contentView and reports show or hide to
 * the listener, always passing targetView. watchKeyboard registers a global layout listener that
 * compares the visible window height with the height seen at the previous pass: a drop of more
 * than 200 pixels means shown, and a rise of more than 200 means hidden. The keyboardShown flag
 * set there is shared with keyboardHandler, which repeats the last reported state to the listener
 * 300 ms after every layout pass.
 */
package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘监听
 */
public class SoftkeyboardIsShow {
  public Context context;
  public ScaleAnimation listener;
  public View contentView;
  public View targetView;
  public boolean keyboardShown;
  public Handler keyboardHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (keyboardShown) {
        if (listener != null) {
          listener.onKeyboardShow(targetView);
        }
      } else {
        if (listener != null) {
          listener.onKeyboardHide(targetView);
        }
      }
    }
  };

  public SoftkeyboardIsShow(Context context, ScaleAnimation listener, View contentView, View targetView) {
    this.context = context;
    this.listener = listener;
    this.contentView = contentView;
    this.targetView = targetView;
  }

  public void watchKeyboard() {
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      private final Rect visibleFrame = new Rect();
      private int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

      @Override
      public void onGlobalLayout() {
        // 根据内容视图显示的区域可以判断键盘是否显示
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int displayHeight;
        displayHeight = visibleFrame.height();
        // Example: a previous height of 1920 and a current height of 1100 give a diff of -820, so
        // the keyboard counts as shown; changes within 200 pixels report nothing.
        int diff = displayHeight - screenHeight;
        if (screenHeight != 0) {
          if (diff < -200) {
            if (listener != null) {
              keyboardShown = true;
              listener.onKeyboardShow(targetView);
            }
          } else if (diff > 200) {
            if (listener != null) {
              keyboardShown = false;
              listener.onKeyboardHide(targetView);
            }
          }
        }
        screenHeight = displayHeight;
        keyboardHandler.sendEmptyMessageDelayed(0, 300);
      }
    });
  }
}
