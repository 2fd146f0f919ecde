/*
 * Converts values for display: byte counts become B, K, M or G strings with two decimals, strings
 * become BigDecimal, and BigDecimal becomes two-decimal text. It also removes duplicate strings
 * while keeping their order.
 */
package com.dallavan.hcn.jieyi.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    /**
     * 将文件大小格式化 单位：B,K,M,G
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        String fileSizeString = "";
        // Thresholds are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³. For 1536 the
        // second branch computes 1536/1024 = 1.5, shown as "1.50K"; negative sizes fall into the
        // byte branch.
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static BigDecimal parseBigDecimal(String numberString) {
        BigDecimal bd = null;
        // Null or unparsable input yields null, so callers must check before doing arithmetic.
        if (numberString != null) {
            try {
                bd = new BigDecimal(numberString);// decimal 转换为java
                // 中BigDecimal
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return bd;
    }

    /**
     * 标准2位小数的格式 decimal
     */
    public static String formatDecimal(BigDecimal bd) {
        String value = "";
        try {
            // DecimalFormat rounds half-even by default, so 12.345 becomes "12.34"; a null
            // argument throws inside format and comes back as "".
            DecimalFormat df = new DecimalFormat("#0.00");
            value = df.format(bd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 去重复数据，并以list 形式返回
     */
    public static List<String> toDistinctList(String[] array) {
        List<String> resultlist = new ArrayList<String>();
        if (array != null && array.length > 0) {
            for (int i = 0; i < array.length; i++) {
                // Keeps each value's first occurrence in its original position; contains makes
                // this quadratic, and a null element is kept once.
                if (!resultlist.contains(array[i]))
                    resultlist.add(array[i]);
            }
        }
        return resultlist;
    }

}
