/*
 * Groups one JieyiCard with its JieyiScheduleRecord list; unlike most models here it does not
 * extend BaseVo.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import java.util.List;

// 一个虚拟卡所有预约的记录
public class JieyiVirtualAppointVo  {
    /**
     * Primitive boolean: false until set and never null.
     */
    public boolean check;// 多条记录用来判断修改就诊人，适时返回true
    public JieyiCard card;
    public List<JieyiScheduleRecord> records;

}
