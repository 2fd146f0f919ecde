/*
 * Builds the bottom sheet by inflating a layout, adding a divider and a fixed-height row for each
 * item, then pinning the window to the bottom at full screen width before showing it. The Dialog
 * is returned already showing, so a caller may keep it to dismiss it from code.
 */
package com.dallavan.hcn.jieyi.util;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;

/**
 * A list of choices in a sheet at the bottom of the screen.
 */
public class XDialog {

    /**
     * Shows title above one row per item and a cancel row. Tapping an item closes the dialog and
     * passes the item's text to listener.confirm; cancel, back and a tap outside just close it.
     */
    public static Dialog showSelectDialog(Context context, String title, String[] items, final DialogItemClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.util_bottom_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.util_select_dialog, null);
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.util_select_title)).setText(title);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.util_select_items);
        // 50dp turned into pixels for this screen's density, e.g. 150 px at density 3.0; every
        // item row gets this height.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        // An empty items array leaves only the title and the cancel row; each row is preceded by a
        // 1-pixel divider.
        for (final String item : items) {
            View divider = new View(context);
            divider.setBackgroundResource(R.color.util_divider);
            itemLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(context.getResources().getColor(R.color.util_text_dark));
            row.setText(item);
            // item is final, so each row's listener keeps its own text.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs, so it is closed even if the
                    // listener throws; a null listener makes a tap only close the sheet.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.confirm(item);
                    }
                }
            });
            itemLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        view.findViewById(R.id.util_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is set to the screen's pixel width so the sheet spans the full screen.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    /**
     * Only the row's text is passed, not its index, so items with the same text cannot be told
     * apart.
     */
    public interface DialogItemClickListener {
        /**
         * The text of the chosen item.
         */
        void confirm(String result);
    }
}
