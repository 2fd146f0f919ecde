/*
 * Location query holder: a formatted search string, coordinates and an address.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiSituation extends BaseVo {

    public String name;// 查询字，地址文字搜索，查询字格式:{top}|{lineStart}-{lineEnd}|{key}。key: 应用标识(字符串)，服务中台为每个应用分配的key。
    /**
     * longitude and dimension are boxed Floats, so either may be null.
     */
    public Float longitude;//经度。
    public Float dimension;//纬度。
    public String address;//地址，url 编码。
}
