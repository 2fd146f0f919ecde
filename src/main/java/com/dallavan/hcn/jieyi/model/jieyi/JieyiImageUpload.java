/*
 * Result of an image upload: the stored archive's address and identifier.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 图片上传

public class JieyiImageUpload extends BaseVo {
    public String archiveURL;               // 存档地址
    public String archiveID;                // 存档id
}
