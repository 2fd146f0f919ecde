/*
 * News tag pairing an identifier with a display name.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiNewTag extends BaseVo {
    public String id;    // 标签id
    public String name;  // 标题
}
