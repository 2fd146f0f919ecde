/*
 * Sorts a Class into value categories such as number, string, array or map, and every check
 * returns false for null. A primitive class is assignable only from itself, so each check pairs
 * the primitive with its wrapper. Categories overlap: byte[] is both an array and a blob, and
 * Integer is both an integer and a number.
 */
package com.dramevan.hlmodule.utils;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

public class TypeValidation {


    /**
     * Java arrays, any Collection and JSONArray all count as arrays.
     */
    public static boolean isArray(Class<?> clazz) {
        return clazz != null
                && (clazz.isArray()
                || Collection.class.isAssignableFrom(clazz)
                || JSONArray.class.isAssignableFrom(clazz));
    }

    /**
     * Only byte[] matches; Byte[] does not, because its component type is the wrapper.
     */
    public static boolean isBlob(Class<?> clazz) {
        return clazz != null
                && clazz.isArray()
                && byte.class.isAssignableFrom(clazz.getComponentType());
    }

    /**
     * Both classes are tested because primitive boolean and Boolean are distinct Class objects.
     */
    public static boolean isBoolean(Class<?> clazz) {
        return clazz != null
                && (boolean.class.isAssignableFrom(clazz)
                || java.lang.Boolean.class.isAssignableFrom(clazz));
    }

    public static boolean isByte(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (byte.class.isAssignableFrom(clazz)) {
            return true;
        }
        return java.lang.Byte.class.isAssignableFrom(clazz);
    }

    public static boolean isDouble(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (double.class.isAssignableFrom(clazz)) {
            return true;
        }
        return java.lang.Double.class.isAssignableFrom(clazz);
    }

    public static boolean isFloat(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (float.class.isAssignableFrom(clazz)) {
            return true;
        }
        return java.lang.Float.class.isAssignableFrom(clazz);
    }

    public static boolean isInteger(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (int.class.isAssignableFrom(clazz)) {
            return true;
        }
        return java.lang.Integer.class.isAssignableFrom(clazz);
    }

    public static boolean isJSONArray(Class<?> clazz) {
        return clazz != null
                && JSONArray.class.isAssignableFrom(clazz);
    }

    public static boolean isLong(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (long.class.isAssignableFrom(clazz)) {
            return true;
        }
        return java.lang.Long.class.isAssignableFrom(clazz);
    }

    /**
     * Any Map implementation, such as HashMap, matches.
     */
    public static boolean isMap(Class<?> clazz) {
        return clazz != null
                && Map.class.isAssignableFrom(clazz);
    }

    /**
     * Boxed types pass through Number; of the primitives only short, int, long, float and double
     * are listed, so byte.class and char.class give false.
     */
    public static boolean isNumber(Class<?> clazz) {
        return clazz != null
                && (short.class.isAssignableFrom(clazz)
                || int.class.isAssignableFrom(clazz)
                || long.class.isAssignableFrom(clazz)
                || float.class.isAssignableFrom(clazz)
                || double.class.isAssignableFrom(clazz)
                || java.lang.Number.class.isAssignableFrom(clazz));
    }

    public static boolean isShort(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }
        if (short.class.isAssignableFrom(clazz)) {
            return true;
        }
        return java.lang.Short.class.isAssignableFrom(clazz);
    }

    /**
     * A single char or Character is treated as a string.
     */
    public static boolean isString(Class<?> clazz) {
        return clazz != null
                && (java.lang.String.class.isAssignableFrom(clazz)
                || char.class.isAssignableFrom(clazz)
                || java.lang.Character.class.isAssignableFrom(clazz));
    }


}
