package com.dallavan.hcn.jieyi.parser;

/**
 * 日期范围区间
 */
public class DateRange {
    /**
     * 左侧日期数值
     */
    public Integer leftValue;
    /**
     * 左侧日期单位
     */
    public Character leftUnit;
    /**
     * 左侧是否是闭
     */
    public Boolean leftClosed;
    /**
     * 右侧日期数值
     */
    public Integer rightValue;
    /**
     * 右侧日期单位
     */
    public Character rightUnit;
    /**
     * 右侧是否是闭
     */
    public Boolean rightClosed;
}
