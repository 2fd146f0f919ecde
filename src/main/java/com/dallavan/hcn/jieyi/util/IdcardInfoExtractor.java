/*
 * Extracts province, gender, birth date and age from a Chinese ID number, given either directly or
 * taken from a JieyiCard. Each constructor validates the number with IdcardValidator, widens a
 * 15-character number with convert15To18, then reads fixed positions of the 18-character form into
 * the public fields. The validator field doubles as a result flag: it is set to null when the
 * number is rejected or when the derived province or age is implausible. Exceptions are caught and
 * printed, so a failure partway through keeps the fields set so far and leaves the validator as
 * assigned.
 */
package com.dallavan.hcn.jieyi.util;

import android.text.TextUtils;

import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 根据身份证号获取相关信息
 */
public class IdcardInfoExtractor {
    public String province; // 省份
    public Date birthDate; // 生日
    /**
     * Stays 0 when no number was parsed.
     */
    public int gender;// 0 未知，1 男，2女
    /**
     * May also be filled from the card's birthday when its ID number is rejected.
     */
    public int age; // 年龄
    public int birthYear;
    public int birthMonth;
    public int birthDay;

    /**
     * An anonymous HashMap subclass filled by an instance initializer, so it is built anew for
     * every extractor; its keys are the first two digits of the number.
     */
    public Map<String, String> regionNames = new HashMap<String, String>() {
        {
            put("11", "北京");
            put("12", "天津");
            put("13", "河北");
            put("14", "山西");
            put("15", "内蒙古");
            put("21", "辽宁");
            put("22", "吉林");
            put("23", "黑龙江");
            put("31", "上海");
            put("32", "江苏");
            put("33", "浙江");
            put("34", "安徽");
            put("35", "福建");
            put("36", "江西");
            put("37", "山东");
            put("41", "河南");
            put("42", "湖北");
            put("43", "湖南");
            put("44", "广东");
            put("45", "广西");
            put("46", "海南");
            put("50", "重庆");
            put("51", "四川");
            put("52", "贵州");
            put("53", "云南");
            put("54", "西藏");
            put("61", "陕西");
            put("62", "甘肃");
            put("63", "青海");
            put("64", "宁夏");
            put("65", "新疆");
            put("83", "台湾");
            put("81", "香港");
            put("82", "澳门");
            put("91", "国外");
        }
    };

    public IdcardValidator validator = null;

    public IdcardInfoExtractor(String idcard) {
        try {
            validator = new IdcardValidator();
            // Everything below reads an 18-character number, which is why the 15-character form is
            // converted first.
            if (validator.isValidIdcard(idcard)) {
                if (idcard.length() == 15) {
                    idcard = validator.convert15To18(idcard);
                }

                String provinceId = idcard.substring(0, 2);
                Set<String> keys = regionNames.keySet();
                // Equivalent to regionNames.get(provinceId); an unknown prefix leaves province
                // null.
                for (String key : keys) {
                    if (key.equals(provinceId)) {
                        province = regionNames.get(key);
                        break;
                    }
                }
                // Reads the character at index 16, the 17th: odd digits give 1 and even digits
                // give 2, so 3 gives 1 and 4 gives 2.
                String sex = idcard.substring(16, 17);
                if (Integer.parseInt(sex) % 2 != 0) {
                    gender = 1; // 1 male
                } else {
                    gender = 2; // 2 female
                }
                // Indexes 6 to 13 hold the birth date as yyyyMMdd.
                String birthday = idcard.substring(6, 14);

                // 身份证中的日期转为date
                Date date = new SimpleDateFormat("yyyyMMdd").parse(birthday);
                this.birthDate = date;
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                birthYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to store months 1 to 12.
                birthMonth = calendar.get(Calendar.MONTH) + 1;
                birthDay = calendar.get(Calendar.DATE);
                // 计算年龄
                int age = DateUtil.getAge(date);
                this.age = age;

                // A province that was not found, or an age outside 0 to 130, marks the result
                // invalid by dropping the validator; the fields already set are kept.
                if (TextUtils.isEmpty(province) || age < 0 || age > 130) {
                    this.validator = null;
                }
            } else {
                this.validator = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IdcardInfoExtractor(JieyiCard jieyiCard) {
        // Follows the same steps as the string constructor, with one extra fallback to the card's
        // birthday field.
        String idcard = jieyiCard.identifyNo;
        try {
            validator = new IdcardValidator();
            if (validator.isValidIdcard(idcard)) {
                if (idcard.length() == 15) {
                    idcard = validator.convert15To18(idcard);
                }
                String provinceId = idcard.substring(0, 2);
                Set<String> keys = regionNames.keySet();
                for (String key : keys) {
                    if (key.equals(provinceId)) {
                        province = regionNames.get(key);
                        break;
                    }
                }
                String sex = idcard.substring(16, 17);
                if (Integer.parseInt(sex) % 2 != 0) {
                    gender = 1; // 1 male
                } else {
                    gender = 2; // 2 female
                }
                String birthday = idcard.substring(6, 14);

                // 身份证中的日期转为date
                Date date = new SimpleDateFormat("yyyyMMdd").parse(birthday);
                this.birthDate = date;
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                birthYear = calendar.get(Calendar.YEAR);
                birthMonth = calendar.get(Calendar.MONTH) + 1;
                birthDay = calendar.get(Calendar.DATE);
                // 计算年龄
                int age = DateUtil.getAge(date);
                this.age = age;

                if (TextUtils.isEmpty(province) || age < 0 || age > 130) {
                    this.validator = null;
                }
            } else if (!TextUtils.isEmpty(jieyiCard.birthday)) { // 如果身份证有误或无身份证，则选择出生日期
                String temp = jieyiCard.birthday.replace("-", "");
                Date date = new SimpleDateFormat("yyyyMMdd").parse(temp);
                this.age = DateUtil.getAge(date);
            } else {
                this.validator = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getAge() {
        return age;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public int getBirthDay() {
        return birthDay;
    }


    public int getGender() {
        return gender;
    }


    public int getBirthMonth() {
        return birthMonth;
    }


    public int getBirthYear() {
        return birthYear;
    }

    @Override
    public String toString() {
        // Prints gender as its number and the date in Date's default form.
        return "省份：" + province
                + ",性别：" + gender + ",出生日期：" + birthDate;
    }

}
