/*
 * Encrypts and decrypts bytes with Triple DES (the "desede" algorithm) in ECB mode with PKCS5
 * padding, using one key decoded with Base64Util when the class loads. The string wrappers pair
 * this with Base64 text: encryption takes UTF-8 bytes and returns Base64, and decryption takes
 * Base64 and returns UTF-8 text. Each call builds its key object and Cipher afresh, so the key
 * bytes are the only state shared between calls.
 */
package com.dallavan.hcn.jieyi.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesUtil {
    // 密钥
    public static byte[] key = Base64Util.decode("YWJjZGVmZ2hpamtsbW5vcHFyc3R1dnd4");

    /*
     * 解密函数
     */
    public static byte[] decrypt(byte[] src) throws Exception {
        // 从原始密匙数据创建DESKeySpec对象
        DESedeKeySpec dks = new DESedeKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成
        // 一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Same transformation as in encrypt, so output from encrypt round-trips here.
        String Algorithm = "desede/ECB/PKCS5Padding";
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(Algorithm);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey);
        // 正式执行解密操作
        return cipher.doFinal(src);
    }

    /*
     * 加密函数,返回加密后的数据
     */
    public static byte[] encrypt(byte[] src) throws Exception {
        // 从原始密匙数据创建DESKeySpec对象
        DESedeKeySpec dks = new DESedeKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成
        // 一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey securekey = keyFactory.generateSecret(dks);

        String Algorithm = "desede/ECB/PKCS5Padding";
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(Algorithm);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        // 正式执行加密操作
        return (cipher.doFinal(src));
    }

    /**
     * 解密 Base64String
     */
    public static String decryptBase64String(String task) {
        try {
            // Any failure, such as input that is not valid ciphertext, returns the input
            // unchanged, so callers cannot tell decrypted text from untouched input.
            byte[] result = decrypt(Base64Util.decode(task));
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    // 加密为 Base64 格式
    public static String encryptToBase64String(String encryptString) {
        try {
            // On failure the original plaintext comes back instead of Base64.
            byte[] result = encrypt(encryptString.getBytes("utf-8"));
            String base64String = Base64Util.encode(result);
            return new String(base64String.getBytes(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptString;
    }
}
