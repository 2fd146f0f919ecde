/*
 * Marks a method for the granted outcome; runtime retention lets reflection read the mark.
 */
package com.dallavan.hcn.jieyi.util.support.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnMPermissionGranted {
}
