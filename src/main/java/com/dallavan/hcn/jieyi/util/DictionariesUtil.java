/*
 * Declares a utility class with no members.
 */
package com.dallavan.hcn.jieyi.util;

public class DictionariesUtil {
}
