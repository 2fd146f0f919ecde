package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * FilterEmoji that also shows, in countView, how many characters the text holds after the
 * emoji are removed.
 */
public class FilterEmoji2 extends FilterEmoji {
    public TextView countView;

    public FilterEmoji2(TextView countView, EditText editText, Context context) {
        super(editText, context);
        this.countView = countView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (countView != null) {
            countView.setText(String.valueOf(s.length()));
        }
    }
}
