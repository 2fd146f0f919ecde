package com.app.tanklib.model;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

/**
 * Result of a server request. statue: 0 network error, 1 success, 2 server error, 3 refused by
 * the server (message says why). data holds a parsed object, list a parsed list.
 */
public class ResultModel<T> implements Serializable {
    public static final long serialVersionUID = 1L;
    public int statue;
    public String message;
    public T data;
    public T list;
    public int count;

    /**
     * Shows message as a short toast when there is one.
     */
    public void showToast(Context context) {
        if (context != null && message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
