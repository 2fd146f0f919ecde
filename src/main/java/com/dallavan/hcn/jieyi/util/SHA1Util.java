/*
 * Declares class SHA1Util with no fields or methods.
 */
package com.dallavan.hcn.jieyi.util;

public class SHA1Util {
}
