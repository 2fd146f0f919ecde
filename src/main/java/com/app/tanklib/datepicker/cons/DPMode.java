package com.app.tanklib.datepicker.cons;

/**
 * Date Picker Cons
 */
public enum DPMode {
    SINGLE,
    MULTIPLE,
    NONE
}
