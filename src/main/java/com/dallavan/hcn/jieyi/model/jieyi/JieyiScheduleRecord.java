/*
 * Describes one appointment record with patient, card, hospital site, department, doctor, timing,
 * fee and payment state. Identity rests on recordID alone: equals and hashCode both look only at
 * it, so any collection that searches or removes duplicates treats two objects with the same
 * recordID as one record, however their other fields differ.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiScheduleRecord extends BaseVo {
    public String recordID;//电子凭证的唯一标识ID
    public String regSeqNo;//挂号序号
    public String patientName;//患者姓名
    public String type;
    public String identifyNo;//证件号码
    public String phone;//患者联系方式
    public String cardType;//就诊卡类型
    public String cardNo;//就诊卡号
    public String registerNo;//挂号单号
    public String vendor;//挂号平台
    public String scheduleVendor;//排班对应平台
    public String hospitalCode;//医院代码
    public String siteCode;//院区代码
    public String siteName;//院区名称
    public String siteAddress;//院区地址
    public String deptCode;
    public String deptName;
    public String clinicDate;//出诊日期“yyyy-MM-dd”格式
    public String startTime;//挂号开始时间，“HH:mm:ss”格式
    public String endTime;//挂号结束时间，“HH:mm:ss”格式
    public String clinicAddress;//就诊地点
    public String doctorNo;//医生编码
    public String doctorName;//医生姓名
    public String fee;//费用，单位：元
    public String scheduleTime;//排班就诊时间
    public String sequenceNo;//序号，比如 1/20 ，代表第一个序号或者是排除不能挂号的19个序号
    /**
     * onlineClinic, payOrderStatus, registerType, status and isFirst are boxed Integers, so a
     * missing value stays null and unboxing it to int throws a NullPointerException.
     */
    public Integer onlineClinic;//是否为线上就诊：非0-是；0-否；
    public Integer payOrderStatus;//是否缴费：非0-已缴费；0-未缴费；
    public String payOrderID;//费用ID值，用于缴费功能
    public Integer registerType;//register_type为1则以合作医疗的途径进行缴费，为0则可以正常缴费，当为1的时候，不允许进行支付
    public Integer status;// 就诊状态（0：未取号，1：已取号，为0的用户需要展示取号按钮，为1的用户隐藏取号按钮）
    public Integer isFirst; //0首诊，1复诊
    public String preConsultationId;
    public String regPayNo;
    public String arrangementCode;
    public String overallSatisfaction;
    public String medicalSatisfaction;
    /**
     * purpose reuses PurposeModel.BodyBean, which is Serializable.
     */
    public List<PurposeModel.BodyBean> purpose;
    public String describe;

    @Override
    public boolean equals(@Nullable Object obj) {
        // Same reference returns at once; the instanceof test also rejects null and admits
        // subclasses.
        if (obj == this) return true;
        if (!(obj instanceof JieyiScheduleRecord)) {
            return false;
        }
        JieyiScheduleRecord record = (JieyiScheduleRecord) obj;
        // TextUtils.equals is null-safe: two records whose recordID is null compare equal, while
        // null against "A1" gives false.
        return TextUtils.equals(recordID, record.recordID);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal non-null IDs give equal String hashes, and every null
        // recordID maps to -1 because all null-ID records are equal.
        return recordID == null ? -1 : recordID.hashCode();
    }
}
