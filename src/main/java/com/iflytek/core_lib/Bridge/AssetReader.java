/*
 * Reads a text file from the app's assets into one string, dropping every line whose first
 * non-blank characters are //, and returns null if opening or reading fails.
 */
package com.iflytek.core_lib.Bridge;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * description ：Asset 文件的读取
 */
public final class AssetReader {

    /**
     * 以字符串的形式读取 asset 文件
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return 读取结果
     */
    public static String readAsset(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line breaks, so kept lines are joined directly: the lines "a", "
                // // b" and "c" give "ac".
                if (!line.matches("^\\s*\\/\\/.*")) {
                    buffer.append(line);
                }
            }
            in.close();
            is.close();
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Reached only after an exception was caught and printed.
        return null;
    }
}
