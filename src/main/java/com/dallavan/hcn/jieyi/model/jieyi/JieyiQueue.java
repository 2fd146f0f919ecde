/*
 * Queue status for one patient at a doctor's clinic. queueNo, currentNo and avgTime are strings,
 * so parse them before comparing or computing waits.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiQueue extends BaseVo {
    public String hospitalCode;
    public String hospitalName;
    public String clinicDate;       //就诊日期
    public String deptCode;         //科室编码
    public String deptName;         //科室名字
    public String doctorNo;         //医生编码
    public String doctorName;       //医生名字
    public String patientNo;        //就诊卡号或者二维码
    public String patientName;      //取号人名字
    public String queueNo;          //前面有多少人，用于判断
    public String currentNo;        //当前号数，用于判断前几号就诊
    public String avgTime;          //平均接诊时长
}
