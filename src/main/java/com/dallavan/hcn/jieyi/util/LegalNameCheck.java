/*
 * Accepts only CJK ideographs U+4E00–U+9FA5, optionally split once by a middle dot, and fewer than
 * 20 characters in total.
 */
package com.dallavan.hcn.jieyi.util;

public class LegalNameCheck {
    /**
     * 合法名字
     */
    public static boolean isLegalChineseName(String name) {
        if(name.contains("·") || name.contains("•"))
            return name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$") && name.length() < 20;

        return name.matches("^[\\u4e00-\\u9fa5]+$") && name.length() < 20;
    }
}
