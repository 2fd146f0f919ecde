/*
 * Holds the decision rules of the registration flow: whether a schedule slot is open now, the
 * deadline and visit time of a booking, which card and payment types a standard department
 * rejects, and the filtering and conversion of hospital and department lists. The methods are
 * independent and keep no state of their own; the only shared data they read are
 * AppApplication.currentUser and the card types in ModelCache. Times are built by joining a date
 * string and a time string and parsing the result with DateUtil.
 */
package com.dallavan.hcn.jieyi.util.logic;

import android.text.TextUtils;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.HosVo;
import com.dallavan.hcn.jieyi.model.jieyi.CloudDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiStandardDept;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 挂号流程
 */
public class RegisterLogic {

  public static RegisterLogic instance;

  /**
   * Lazily creates the shared instance under the class lock.
   */
  public static synchronized RegisterLogic getInstance() {
    if (instance == null) {
      instance = new RegisterLogic();
    }

    return instance;
  }

  /**
   * True when any department carries the given hospital code; a null or empty list gives false.
   */
  public boolean containsHospitalCode(List<CloudDepartment> departments, String hospitalCode) {
    boolean contains = false;
    if (departments != null && departments.size() > 0) {
      for (CloudDepartment department : departments) {
        if (TextUtils.equals(department.hospitalCode, hospitalCode)) {
          contains = true;
          break;
        }
      }
    }
    return contains;
  }

  public boolean isArrangementActive(JieyiArrangement arrangement) {
    Date now = new Date();
    // 起始时间
    Date startDate = null;
    if (!TextUtils.isEmpty(arrangement.startTime)) {
      startDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", arrangement.date + " " + arrangement.startTime);
    }
    // 结束时间
    Date endDate = null;
    if (!TextUtils.isEmpty(arrangement.endTime)) {
      endDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", arrangement.date + " " + arrangement.endTime);
    }
    // 判断当前时间是否在排班起始时间与结束时间范围内
    int startCompare = -1;
    if (startDate != null) {
      startCompare = startDate.compareTo(now);
    }
    int endCompare = -1;
    if (endDate != null) {
      endCompare = endDate.compareTo(now);
    }
    // Active when the start is not after now and the end is not before now, both ends inclusive,
    // so a slot from 08:00 to 12:00 is active at 08:00, 10:00 and 12:00. An empty startTime counts
    // as already started, but an empty endTime keeps endCompare at -1, so that slot is never
    // active.
    if (startCompare <= 0 && endCompare >= 0) {
      return true;
    }

    return false;
  }

  public Date getDeadlineDateTime(JieyiScheduleRecord scheduleRecord, JieyiStandardDept standardDept) {
    Date deadlineDate = null;
    // Records of type register skip all rules and get 23:59:59 on the clinic date as their
    // deadline.
    if (!TextUtils.equals(scheduleRecord.type, "register")) {
      if (standardDept == null || standardDept.payable == null) {
        // Without a payable setting, only the three listed hospital codes close booking at the
        // clinic start time; any other hospital falls through to the end of the day.
        if (TextUtils.equals(scheduleRecord.hospitalCode, "42504704X00")
          || TextUtils.equals(scheduleRecord.hospitalCode, "425047103")
          || TextUtils.equals(scheduleRecord.hospitalCode, "310112450")) {
          // 截止挂号时间为当前门诊就诊时间
          deadlineDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " " + scheduleRecord.startTime);
        }
      } else if (standardDept.payable == 1) {
        // 截止挂号时间为当前门诊就诊时间
        deadlineDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " " + scheduleRecord.startTime);
      } else if (standardDept.payable == 2 || standardDept.payable == 3) { // 截止挂号时间为当前门诊下班时间
        // payable 1 closes booking at the start time, and 2 or 3 at the end time: payable 2 with
        // endTime 11:30:00 closes at 11:30:00 on the clinic date. Other values fall back to the
        // end of the day. The times must carry seconds to match the pattern.
        deadlineDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " " + scheduleRecord.endTime);
      }
    }
    if (deadlineDate == null) {
      deadlineDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " 23:59:59");
    }
    return deadlineDate;
  }

  public Date getVisitDateTime(JieyiScheduleRecord scheduleRecord, JieyiStandardDept standardDept) {
    Date visitDate = null;
    if (!TextUtils.equals(scheduleRecord.type, "register")) {
      // Only non-register records whose department has payable 3 visit at the clinic start time;
      // every other case uses midnight at the start of the clinic date.
      if (standardDept != null && standardDept.payable != null && standardDept.payable == 3) {
        visitDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " " + scheduleRecord.startTime);
      }
    }
    if (visitDate == null) {
      visitDate = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " 00:00:00");
    }
    return visitDate;
  }

  // 不可以用此卡
  public boolean isCardTypeDenied(JieyiCard card, JieyiStandardDept standardDept) {
    if (standardDept == null) {
      return false;
    }
    // denyCardType is a comma-separated list. Entries that isEmptyValue accepts are skipped, and a
    // match must be exact, so "1,3" denies card types 1 and 3 but not 13. Any exception while
    // checking is logged and counted as not denied.
    if (standardDept.denyCardType == null || JieyiTextUtil.isEmptyValue(standardDept.denyCardType)) {
      return false;
    }
    try {
      String[] denyCardTypes = standardDept.denyCardType.split(",");
      if (denyCardTypes != null && denyCardTypes.length > 0) {
        for (String denyCardType : denyCardTypes) {
          if (!JieyiTextUtil.isEmptyValue(denyCardType) && TextUtils.equals(card.cardType, denyCardType)) {
            return true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public boolean isPayCardDenied(String payType, JieyiStandardDept mStandardDept) {
    if (mStandardDept == null) {
      return false;
    }
    if (JieyiTextUtil.isEmptyValue(mStandardDept.denyPayCard)) {
      return false;
    }
    try {
      // Same comma-separated exact matching as isCardTypeDenied, applied to payType against
      // denyPayCard.
      String[] denyPayTypes = mStandardDept.denyPayCard.split(",");
      if (denyPayTypes != null && denyPayTypes.length > 0) {
        for (String denyPayType : denyPayTypes) {
          if (!JieyiTextUtil.isEmptyValue(denyPayType) && TextUtils.equals(payType, denyPayType)) {
            return true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public String getDeniedPayCardNames(JieyiStandardDept mStandardDept) {
    String deniedPayCardNames = "";
    if (mStandardDept != null) {
      // A null department or null denyPayCard gives an empty string; a value that isEmptyValue
      // accepts yields the names of all basic card types joined by commas.
      if (mStandardDept.denyPayCard != null) { // 禁用的支付方式
        // 全部支付方式
        List<ChoiceItem> allPayTypeList = ModelCache.getInstance().getBasicCardTypes();
        if (JieyiTextUtil.isEmptyValue(mStandardDept.denyPayCard)) {
          // 禁用的支付方式为空时取全部支付方式名称
          for (int i = 0; i < allPayTypeList.size(); i++) {
            if (i == 0) {
              deniedPayCardNames = allPayTypeList.get(i).itemName;
            } else {
              deniedPayCardNames = deniedPayCardNames + "," + allPayTypeList.get(i).itemName;
            }
          }
        } else {
          try {
            String[] denyPayCards = mStandardDept.denyPayCard.split(",");
            if (denyPayCards != null && denyPayCards.length > 0) {
              List<ChoiceItem> deniedPayTypeList = new ArrayList<>();
              // Collects the card types whose index does not appear in denyPayCard: with types 1,
              // 2 and 3 named A, B and C and denyPayCard "1,3", the result is "B".
              for (ChoiceItem choiceItem : allPayTypeList) {
                boolean isAllowed = false;
                for (String denyPayCard : denyPayCards) {
                  if (TextUtils.equals(denyPayCard, choiceItem.index)) {
                    isAllowed = true;
                    break;
                  }
                }
                if (!isAllowed) { // 禁用的支付卡中不包含此支付卡
                  deniedPayTypeList.add(choiceItem);
                }
              }
              if (deniedPayTypeList.size() > 0) {
                for (int i = 0; i < deniedPayTypeList.size(); i++) {
                  if (i == 0) {
                    deniedPayCardNames = deniedPayTypeList.get(i).itemName;
                  } else {
                    deniedPayCardNames = deniedPayCardNames + "," + deniedPayTypeList.get(i).itemName;
                  }
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return deniedPayCardNames;
  }

  /**
   * Returns the first department with an equal code, or null when none matches or the list is null
   * or empty.
   */
  public CloudDepartment findDepartment(List<CloudDepartment> departments, String departmentCode) {
    CloudDepartment targetDepartment = null;
    if (departments != null && departments.size() > 0) {
      for (CloudDepartment department : departments) {
        if (TextUtils.equals(department.departmentCode, departmentCode)) {
          targetDepartment = department;
          break;
        }
      }
    }
    return targetDepartment;
  }

  public ArrayList<JieyiHospital> filterEnabledHospitals(List<JieyiHospital> hospitals) {
    ArrayList<JieyiHospital> finalHospitals = new ArrayList<>();
    // Hospitals with an empty orgCode are dropped. An enable value of null or true keeps a
    // hospital, while false keeps it only for a logged-in user whose betaAvailable is true. The
    // input list must not be null.
    for (int i = 0; i < hospitals.size(); i++) {
      JieyiHospital hospital = hospitals.get(i);
      if (StringUtil.isEmpty(hospital.orgCode)) {
        continue;
      }
      if (hospital.enable != null) {
        if (hospital.enable) {
          finalHospitals.add(hospital);
        } else {
          if (AppApplication.currentUser != null && AppApplication.currentUser.betaAvailable != null && AppApplication.currentUser.betaAvailable) {
            finalHospitals.add(hospital);
          }
        }
      } else {
        finalHospitals.add(hospital);
      }
    }
    return finalHospitals;
  }

  /**
   * 转HosVo对象
   */
  public ArrayList<HosVo> toHosVoList(List<JieyiHospital> hospitals) {
    ArrayList<HosVo> hosVos = new ArrayList<>();
    if (hospitals != null && hospitals.size() > 0) {
      for (JieyiHospital item : hospitals) {
        HosVo temp = new HosVo();
        temp.fullName = item.title;
        temp.orgId = item.code;
        // contactNo and regPhone both take the telephone number, and nature is always "04"; a null
        // or empty input gives an empty list.
        temp.contactNo = temp.regPhone = item.telephoneNo;
        temp.level = item.level;
        temp.nature = "04";
        temp.address = item.address;
        hosVos.add(temp);
      }
    }
    return hosVos;
  }


}
