package com.iflytek.core_lib.util;

/**
 * Characters taken out of a value before it goes into a signed link: white space and the
 * characters that carry meaning in a URL.
 */
public class ParamFilter {
    public String pattern = "[\\s&=?#%+/\\\\'\"<>]";
}
