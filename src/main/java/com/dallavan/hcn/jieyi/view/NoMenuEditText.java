/*
 * An EditText that blocks the text-selection action menu and long-press and turns off suggestions.
 * Every constructor calls disableContextMenu.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * 不弹出提示框输入框
 * <pre>
 * <com.dallavan.hcn.jieyi.view.NoMenuEditText
 *             android:id="@+id/address"
 *             android:maxLength="28"/>
 * </pre>
 */

public class NoMenuEditText extends EditText {

    public final Context context;


    public NoMenuEditText(Context context) {
        super(context);
        this.context = context;
        disableContextMenu();
    }


    public NoMenuEditText(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        disableContextMenu();
    }

    public NoMenuEditText(final Context context, final AttributeSet attributeSet, final int i) {
        super(context, attributeSet, i);
        this.context = context;
        disableContextMenu();
    }


    // 屏蔽文本选择菜单和长按
    public final void disableContextMenu() {
        // The interceptor returns false from onCreateActionMode, which cancels the selection
        // action mode before its menu shows.
        this.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        // Turning off long-click removes the usual way into selection and its menu.
        this.setLongClickable(false);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Returning false turns off the TextView suggestion popup.
        return false;
    }

    private class ActionModeCallbackInterceptor implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false here aborts the action mode.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

    }
}
