/*
 * Latest-version record with every value kept as a string except archiveLength, a boxed Long that
 * stays null when no size is set.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 最新版本

public class JieyiApkVersion extends BaseVo {
    public String appID;                //APP编号
    public String version;              //版本号(apk版本号)
    public String describe;             //描述
    public String enable;               //是否升级，YES:强制升级
    public String type;
    public String url;                  //下载路径
    public String createDate;           //创建时间
    public Long archiveLength;
}
