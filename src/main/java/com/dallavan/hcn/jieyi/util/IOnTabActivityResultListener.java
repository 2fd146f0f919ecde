/*
 * Declares an empty interface with no methods.
 */
package com.dallavan.hcn.jieyi.util;

public interface IOnTabActivityResultListener {
}
