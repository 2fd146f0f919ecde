/*
 * Holds a type and a result flag; both are boxed, so either is null until set.
 */
package com.dallavan.hcn.jieyi.model;

public class UpdateVo extends BaseVo {
    public Integer type;
    public Boolean result;

    public UpdateVo() {

    }
}
