/*
 * A dialog configured through chained setters that store title, message, button texts, icon and
 * flags in fields. onCreate inflates the layout, then binds views, applies the fields and wires
 * the buttons. show applies the fields again, so values set after creation still appear. Both
 * buttons report to one OnClickBottomListener.
 */
package com.dallavan.hcn.jieyi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;

public class CommonDialog extends Dialog {
    public ImageView imageView;

    public String title;

    public View columnLine;

    public TextView titleView;
    public TextView messageView;

    public String message;

    public Button negativeButton;

    public Button positiveButton;

    public OnClickBottomListener clickListener;

    public String positiveText;
    public String negativeText;

    /**
     * -1 means no icon, and the image view is then hidden.
     */
    public int iconResId = -1;
    public boolean hideNegative = false;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonDialog setTitleText(String str) {
        title = str;
        return this;
    }

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);

        setContentView(R.layout.common_dialog_layout);
        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);

        // bindViews must come first, because updateViews and setListeners dereference the view
        // fields it fills.
        bindViews();
        updateViews();
        setListeners();
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first show, so the views are bound before updateViews
        // runs here.
        super.show();
        updateViews();
    }

    /**
     * 设置界面控件
     */
    public final void bindViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        imageView = (ImageView) findViewById(R.id.image);
        columnLine = findViewById(R.id.column_line);
    }

    public final void updateViews() {
        // A null or empty title hides the title view instead of leaving a blank row.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // A null or empty message leaves the text already in the view and keeps the view visible.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // A null or empty button text falls back to a fixed label.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText("确定");
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText("取消");
        }

        if (iconResId != -1) {
            imageView.setImageResource(iconResId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Hiding the negative button also hides the column_line view beside it.
        if (hideNegative) {
            columnLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            columnLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置监听
     */
    public final void setListeners() {
        // The listener is looked up at click time, so one set after onCreate still works; neither
        // button dismisses the dialog by itself.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
            }
        });
    }

    /**
     * 设置按钮监听接口
     */

    public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
        // Replaces any earlier listener, since only one is held.
        this.clickListener = listener;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }


    public CommonDialog setHideNegative(boolean b) {
        hideNegative = b;
        return this;
    }

    public CommonDialog setNegativeText(String s) {
        this.negativeText = s;
        return this;
    }

    public CommonDialog setPositiveText(String s) {
        this.positiveText = s;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
