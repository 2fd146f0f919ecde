package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes emoji from an EditText as they are typed or pasted, and tells the user once per
 * removal.
 */
public class FilterEmoji implements TextWatcher {
    public EditText editText;
    public Context context;
    private boolean filtering;

    public FilterEmoji(EditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (filtering) {
            return;
        }
        // Deleting from the Editable calls this watcher again; the flag ends that second pass.
        filtering = true;
        if (removeEmoji(s)) {
            ToastSingle.showToast(context, "不支持输入表情");
        }
        filtering = false;
    }

    /**
     * Deletes every emoji character of s; true when anything was deleted.
     */
    public static boolean removeEmoji(Editable s) {
        boolean removed = false;
        for (int i = s.length() - 1; i >= 0; i--) {
            if (isEmojiCharacter(s.charAt(i))) {
                s.delete(i, i + 1);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Emoji are outside the Basic Multilingual Plane (written as surrogate pairs) or in the
     * symbol, dingbat and variation-selector blocks; Chinese, Latin text and punctuation are not.
     */
    public static boolean isEmojiCharacter(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0xFE00 && c <= 0xFE0F)
                || c == 0x200D || c == 0x20E3;
    }
}
