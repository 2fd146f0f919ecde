/*
 * Checked exception for an unsupported type, carrying a message, a cause, or both.
 */
package com.dramevan.hlmodule.utils;

public class UnsupportedTypeException extends Exception {

    public static final long serialVersionUID = 8657294971273174196L;

    public UnsupportedTypeException(String message) {
        super(message);
    }

    public UnsupportedTypeException(Throwable e) {
        super(e);
    }

    public UnsupportedTypeException(String message, Throwable e) {
        super(message, e);
    }
}
