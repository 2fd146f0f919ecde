/*
 * Holds a single sex value, coded as a string.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiJavaScript extends BaseVo {
    public String sex;  //性别：0男 1 女
}
