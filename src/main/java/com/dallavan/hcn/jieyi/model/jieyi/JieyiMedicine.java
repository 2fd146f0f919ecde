/*
 * Prescription header with totals, date, department, doctor and usage, plus its line items in
 * result.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

// 处方单

public class JieyiMedicine extends BaseVo {
    public String feeNo;                        //处方单号
    public String feeName;                     //处方单名称
    public String feeType;                      //费用类型
    public String feeTypeCode;                  //费用代码
    /**
     * totalFee and quantity are strings, so arithmetic needs parsing first, and parsing empty or
     * non-numeric text throws NumberFormatException.
     */
    public String totalFee;                     //处方单总金额
    public String quantity;                     //处方单总量
    public String feeDate;                      //开处方时间
    public String deptId;                       //开处方科室id
    public String deptName;                     //开处方科室名字
    public String doctorId;                     //开处方医生id
    public String doctorName;                   //开处方医生名字
    public String usage;                        //用法
    public String decoctionDesc;               //煎药方式描述
    /**
     * The detail list stays null until assigned, so check it for null before iterating.
     */
    public List<JieyiMedicineDetails> result;   //处方明细
}
