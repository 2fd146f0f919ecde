/*
 * Declares an empty public class with no fields, constants or methods.
 */
package com.dallavan.hcn.jieyi.contact.constant;

public class UserConstant {
}
