/*
 * Adds nothing to its base and inherits the nested result enum.
 */
package com.dallavan.hcn.jieyi.util.support.permission;

public class MPermission extends BaseMPermission{

}
