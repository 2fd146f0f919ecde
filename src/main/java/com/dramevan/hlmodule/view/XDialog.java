/*
 * Builds and shows modal dialogs from two layouts: a message dialog with either one "ok" button or
 * a cancel/confirm pair, and a list dialog anchored to the bottom whose rows are made at runtime.
 * The many static show methods only fill in defaults (a fixed default title string, empty button
 * labels, a type constant) and hand off to one of the two ShowDialog builders. Each builder
 * inflates its layout and wires click handlers that dismiss the dialog and report to a listener
 * the caller supplies. It then sizes the window from the screen metrics and orientation, shows the
 * dialog and returns it so the caller can dismiss it later.
 */
package com.dramevan.hlmodule.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevan.hlmodule.R;

public class XDialog {
    /**
     * Only RADIO_DIALOG is ever tested. Any other int, including SELECT_DIALOG, gives the
     * two-button layout.
     */
    public static final int RADIO_DIALOG = 2;
    public static final int SELECT_DIALOG = 1;

    public static Dialog ShowDialog(Context context, String title, String message, String cancelText, String confirmText, DialogClickListener listener, int type) {
        // Delegates with centerMessage set to true, so messages shown through this overload are
        // centered.
        return ShowDialog(context, title, message, cancelText, confirmText, listener, type, true);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static Dialog showListDialog(Context context, String title, String[] items, DialogItemClickListener listener) {
        // Passes an empty item color, which makes every row fall back to the builder's default
        // color.
        return ShowDialog(context, title, items, "", listener);
    }

    public static Dialog showRadioDialog(Context context, String message, DialogClickListener listener) {
        // Empty button labels leave the layout's own button texts in place, because the builder
        // only overrides a label when it is non-empty.
        return ShowDialog(context, "提示信息", message, "", "", listener, RADIO_DIALOG);
    }

    public static Dialog showRadioDialogCustomBtn(Context context, String title, String message, String confirmText, DialogClickListener listener) {
        return ShowDialog(context, title, message, "", confirmText, listener, RADIO_DIALOG);
    }

    public static Dialog showSelectDialog(Context context, String message, DialogClickListener listener) {
        return ShowDialog(context, "提示信息", message, "", "", listener, SELECT_DIALOG);
    }

    public static Dialog showSelectDialogCustomButtonName(Context context, String message, String cancelText, String confirmText, DialogClickListener listener) {
        return ShowDialog(context, "提示信息", message, cancelText, confirmText, listener, SELECT_DIALOG);
    }

    public static Dialog showSelectDialogCustomConfirm(Context context, String message, String confirmText, DialogClickListener listener) {
        return ShowDialog(context, "提示信息", message, "", confirmText, listener, SELECT_DIALOG);
    }

    public static Dialog ShowDialog(final Context context, String title, String message, String cancelText, String confirmText, final DialogClickListener dialogClickListener, int type, boolean centerMessage) {
        final Dialog dialog = new Dialog(context, R.style.hl_DialogStyle);
        // The back key cannot dismiss this dialog, so the listener always hears through a button.
        dialog.setCancelable(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.hl_dialog, null);
        dialog.setContentView(view);

        TextView Point = view.findViewById(R.id.point);
        // A null or empty title hides the title view and does not leave a blank row.
        if (!TextUtils.isEmpty(title)) {
            Point.setText(title);
            Point.setVisibility(View.VISIBLE);
        } else {
            Point.setVisibility(View.GONE);
        }

        TextView toast = view.findViewById(R.id.toast);
        if (toast != null) {
            if (centerMessage) {
                toast.setGravity(Gravity.CENTER);
            }
            toast.setText(message);
            // Lets a message longer than the view scroll inside the TextView.
            toast.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // Any type other than RADIO_DIALOG hides the single "ok" button and shows the
        // two-button row with its divider.
        if (type != RADIO_DIALOG) {
            view.findViewById(R.id.ok).setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        TextView cancel = view.findViewById(R.id.cancel);
        if (cancelText != null && cancelText.length() > 0) {
            cancel.setText(cancelText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dismiss below runs right away in the same click, while the listener call is
                // only scheduled through the view 300 ms later. The confirm and ok handlers use
                // 200 ms instead.
                view.postDelayed(new Runnable() {
                    public void run() {
                        if (dialogClickListener != null) {
                            dialogClickListener.cancel();
                        }
                    }
                }, 300L);
                dialog.dismiss();
            }
        });

        TextView confirm = view.findViewById(R.id.confirm);
        if (confirmText != null && confirmText.length() > 0) {
            confirm.setText(confirmText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                view.postDelayed(new Runnable() {
                    public void run() {
                        if (dialogClickListener != null) {
                            dialogClickListener.confirm();
                        }
                    }
                }, 200L);
                dialog.dismiss();
            }
        });

        TextView ok = view.findViewById(R.id.ok);
        // The ok button takes the same confirmText as the confirm button. In RADIO_DIALOG mode it
        // is the only action shown, and it also reports confirm().
        if (confirmText != null && confirmText.length() > 0) {
            ok.setText(confirmText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                view.postDelayed(new Runnable() {
                    public void run() {
                        if (dialogClickListener != null) {
                            dialogClickListener.confirm();
                        }
                    }
                }, 200L);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the screen height is the shorter side, so the
            // dialog is 80% of the shorter side. Integer division happens before the multiply: a
            // height of 1085 gives 1085 / 10 * 8 = 864, not 868.
            layoutParams.width = getScreenHeight(context) / 10 * 8;
        } else {
            layoutParams.width = getScreenWidth(context) / 10 * 8;
        }
        window.setAttributes(layoutParams);
        dialog.show();
        return dialog;
    }

    public static Dialog showListDialog(Context context, String title, String[] items, String itemColor, DialogItemClickListener listener) {
        // itemColor goes to Color.parseColor, which throws IllegalArgumentException for a string
        // it cannot parse. An empty value uses the default color.
        return ShowDialog(context, title, items, itemColor, listener);
    }

    public static Dialog showRadioDialog(Context context, String title, String message, DialogClickListener listener) {
        return ShowDialog(context, title, message, "", "", listener, RADIO_DIALOG);
    }

    public static Dialog showSelectDialog(Context context, String title, String message, DialogClickListener listener) {
        return ShowDialog(context, title, message, "", "", listener, SELECT_DIALOG);
    }

    public static Dialog showSelectDialogCustomButtonName(Context context, String title, String message, String cancelText, String confirmText, DialogClickListener listener) {
        return ShowDialog(context, title, message, cancelText, confirmText, listener, SELECT_DIALOG);
    }

    /**
     * Unlike the message dialog, this one stays cancelable, so the back key can close it without
     * calling the listener's cancel().
     */
    public static Dialog ShowDialog(final Context context, String Title, String[] data, String titleColor, final DialogItemClickListener dialogClickListener) {
        final Dialog dialog = new Dialog(context, R.style.hl_DialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.hl_dialog_radio, null);
        dialog.setContentView(view);

        TextView Point = view.findViewById(R.id.title);
        Point.setText(Title);

        LinearLayout layout = view.findViewById(R.id.dialogLayout);
        // Clears any children the layout defines, so only the rows built below appear.
        layout.removeAllViews();

        // len marks the last row. An empty array adds no rows and no dividers.
        int len = data.length;
        for (int i = 0; i < data.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 1;
            final TextView tv = new TextView(context);
            tv.setLayoutParams(params);
            tv.setTextSize(18.0F);
            tv.setText(data[i]);
            // The titleColor parameter colors each item row, not the title view.
            if (!TextUtils.isEmpty(titleColor)) {
                tv.setTextColor(Color.parseColor(titleColor));
            } else {
                tv.setTextColor(Color.parseColor("#1a9de1"));
            }

            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding10);
            tv.setPadding(padding, padding, padding, padding);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            // Every row but the last uses the center selector and the last uses the bottom one.
            // With 3 items, rows 0 and 1 get the center background, row 2 gets the bottom one, and
            // dividers follow rows 0 and 1, which makes 2 dividers.
            if (i != len - 1) {
                tv.setBackgroundResource(R.drawable.hl_menudialog_center_selector);
            } else {
                tv.setBackgroundResource(R.drawable.hl_menudialog_bottom2_selector);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed first and then the listener gets the row's text, not
                    // its index, so rows with the same label look alike to the caller.
                    dialog.dismiss();
                    if (dialogClickListener != null) {
                        dialogClickListener.confirm(tv.getText().toString());
                    }
                }
            });
            layout.addView(tv);
            if (i != len - 1) {
                TextView divider = new TextView(context);
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundResource(android.R.color.darker_gray);
                layout.addView(divider);
            }
        }

        // In this layout the ok button acts as cancel. It calls cancel() at once, with no delay,
        // before dismissing.
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialogClickListener.cancel();
                }
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = getScreenHeight(context) / 10 * 8;
        } else {
            // In portrait the list spans the full screen width. In landscape it takes 80% of the
            // screen height, as in the message dialog.
            layoutParams.width = getScreenWidth(context);
        }
        // Anchors the window to the bottom edge and applies the slide style before the attributes
        // are set and the dialog is shown.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.hl_dialogAnim);
        window.setAttributes(layoutParams);
        dialog.show();
        return dialog;
    }

    /**
     * cancel() comes from the cancel button. confirm() comes from either the confirm button or the
     * single ok button.
     */
    public interface DialogClickListener {
        void cancel();

        void confirm();
    }

    /**
     * confirm receives the text of the tapped row, and cancel() comes from the list dialog's ok
     * button.
     */
    public interface DialogItemClickListener {
        void cancel();

        void confirm(String str);
    }
}
