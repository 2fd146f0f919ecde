/*
 * Produces lowercase 32-character hex MD5 digests and a request signature. md5 hashes with the
 * platform default charset and builds the hex itself. md5WithCharset lets the caller choose the
 * charset and converts through bytesToHex and byteToHex. signParams joins the secret, the sorted
 * non-empty parameters, the key and the random value with '&', then hashes the result as UTF-8.
 */
package com.dallavan.hcn.jieyi.util;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Md5Util {
	public static String md5(String msg) {
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			/** 将输入字符转换为字节数组并计算消息摘要 */
			md.update(msg.getBytes());
			StringBuffer buf = new StringBuffer();
			// 把数组每一字节换成16进制连成md5字符串
			byte[] dg = md.digest();
			int digestInt = 0;
			for (int i = 0; i < dg.length; i++) {
				digestInt = dg[i];
				// Java bytes are signed, so -1 becomes 255 and gives "ff". Values below 16 get a
				// leading zero, for example 10 gives "0a".
				if (digestInt < 0) {
					digestInt += 256;
				}
				if (digestInt < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(digestInt));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			md5str.append(byteToHex(bytes[i]));
		}
		return md5str.toString();
	}

	public static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String byteToHex(byte b) {
		int n = b;
		// For example, b = -86 becomes 170, so d1 = 10 and d2 = 10, which gives "aa".
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	public static String md5WithCharset(String value, String charset) {
		// 用MD5算法得到信息摘要
		String md5String = null;
		try {
			md5String = new String(value);
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// A null or empty charset falls back to the platform default encoding.
			if (charset == null || "".equals(charset))
				md5String = bytesToHex(messageDigest.digest(md5String.getBytes()));
			else
				md5String = bytesToHex(messageDigest.digest(md5String.getBytes(charset)));
		} catch (Exception e) {
		}
		return md5String;
	}

	public static String signParams(String appSecret, String appKey, String random, JSONObject param) {
		// Keys are sorted in String order, so the signature does not depend on insertion order.
		String[] keys = param.keySet().toArray(new String[] {});
		Arrays.sort(keys);
		StringBuilder sign = new StringBuilder(appSecret);
		sign.append("&");
		String key = null;
		for (String key1 : keys) {
			key = key1;
			Object s = param.get(key);
			// Null and empty values are left out. For example, with param {b:2, a:1, c:""}, secret
			// S, key K and random R, the signed text is "S&a=1&b=2&K&R".
			if (s == null || "".equals(s.toString())) continue;
			sign.append(key);
			sign.append("=");
			sign.append(s);
			sign.append("&");
		}
		sign.append(appKey);
		sign.append("&");
		sign.append(random);
        return md5WithCharset(sign.toString(), "utf-8");
    }

}
