/*
 * Holds one shared instance that lazily builds fixed code-to-label lists for card types, ID types,
 * ethnicities and genders, and maps a code back to its label. Each list getter fills its field on
 * first call and then returns that same list object, so the lookups go through the getters. The
 * raw public fields stay null until their getter runs. The gender and card lookups parse the code
 * as an integer to drop leading zeros, while the ethnicity lookup matches the string as given.
 */
package com.dallavan.hcn.jieyi.cache;

import com.app.tanklib.model.ChoiceItem;

import java.util.ArrayList;

/**
 * 缓存
 */
public class ModelCache {
    /**
     * The shared instance is created by getInstance on first use, so code reading this field
     * directly may see null before that.
     */
    public static ModelCache instance;

    /**
     * Checks for null once without the lock and again inside the class lock, so two threads racing
     * on the first call construct only one ModelCache.
     */
    public static ModelCache getInstance() {
        if (null == instance) {
            synchronized (ModelCache.class) {
                if (null == instance) {
                    instance = new ModelCache();
                }
            }
        }
        return instance;
    }

    public ArrayList<ChoiceItem> cardTypes;

    /**
     * Builds seven entries once, with codes that are not contiguous (1 to 4, then 7, 20 and 95).
     * Later calls return the same list, so a change a caller makes to it is seen by every later
     * caller and by getCardName.
     */
    public ArrayList<ChoiceItem> getCardTypes() {
        if (null == cardTypes) {
            cardTypes = new ArrayList<>();
            cardTypes.add(new ChoiceItem("1", "就诊卡"));
            cardTypes.add(new ChoiceItem("2", "医保卡"));
            cardTypes.add(new ChoiceItem("3", "社保卡"));
            cardTypes.add(new ChoiceItem("4", "健康卡"));
            cardTypes.add(new ChoiceItem("7", "闵行电子卡"));
            cardTypes.add(new ChoiceItem("20", "闵行捷医电子就诊卡"));
            cardTypes.add(new ChoiceItem("95", "闵行区统一电子自费卡"));
        }
        return cardTypes;
    }

    /**
     * Holds the first five codes of getCardTypes, with longer labels for codes 2 and 3.
     */
    public ArrayList<ChoiceItem> basicCardTypes;

    public ArrayList<ChoiceItem> getBasicCardTypes() {
        if (null == basicCardTypes) {
            basicCardTypes = new ArrayList<>();
            basicCardTypes.add(new ChoiceItem("1", "就诊卡"));
            basicCardTypes.add(new ChoiceItem("2", "医保卡(磁条卡)"));
            basicCardTypes.add(new ChoiceItem("3", "社保卡(芯片卡)"));
            basicCardTypes.add(new ChoiceItem("4", "健康卡"));
            basicCardTypes.add(new ChoiceItem("7", "闵行电子卡"));
        }
        return basicCardTypes;
    }

    public ArrayList<ChoiceItem> extendedIdTypes;

    /**
     * These codes overlap those of getIdTypes but name different documents. Here 4 is a passport
     * and 11 a birth certificate, while in getIdTypes 2 is a birth certificate and 3 a passport,
     * so a stored code must be read with the list it came from.
     */
    public ArrayList<ChoiceItem> getExtendedIdTypes() {
        if (null == extendedIdTypes) {
            extendedIdTypes = new ArrayList<>();
            extendedIdTypes.add(new ChoiceItem("1", "居民二代身份证(居住证)"));
            extendedIdTypes.add(new ChoiceItem("1001", "港澳居民往来内地通行证(回乡证)"));
            extendedIdTypes.add(new ChoiceItem("1002", "台湾居民来往大陆通行证(台胞证)"));
            extendedIdTypes.add(new ChoiceItem("4", "护照(中国大陆)"));
            extendedIdTypes.add(new ChoiceItem("98", "外国人永居证"));
            extendedIdTypes.add(new ChoiceItem("11", "出生证明"));
        }

        return extendedIdTypes;
    }

    public ArrayList<ChoiceItem> idTypes;

    /**
     * Three entries with codes 1 to 3; no lookup method in this class reads this list.
     */
    public ArrayList<ChoiceItem> getIdTypes() {
        if (null == idTypes) {
            idTypes = new ArrayList<>();
            idTypes.add(new ChoiceItem("1", "身份证(或港澳台居住证)"));
            idTypes.add(new ChoiceItem("2", "出生证明"));
            idTypes.add(new ChoiceItem("3", "护照"));
        }
        return idTypes;
    }

    public ArrayList<ChoiceItem> ethnicities;

    /**
     * Zero-padded two-digit codes 01 to 56 followed by 97 for unknown, 57 items in all.
     */
    public ArrayList<ChoiceItem> getEthnicities() {
        if (null == ethnicities) {
            ethnicities = new ArrayList<>();

            ethnicities.add(new ChoiceItem("01", "汉族"));
            ethnicities.add(new ChoiceItem("02", "蒙古族"));
            ethnicities.add(new ChoiceItem("03", "回族"));
            ethnicities.add(new ChoiceItem("04", "藏族"));
            ethnicities.add(new ChoiceItem("05", "维吾尔族"));
            ethnicities.add(new ChoiceItem("06", "苗族"));
            ethnicities.add(new ChoiceItem("07", "彝族"));
            ethnicities.add(new ChoiceItem("08", "壮族"));
            ethnicities.add(new ChoiceItem("09", "布依族"));
            ethnicities.add(new ChoiceItem("10", "朝鲜族"));
            ethnicities.add(new ChoiceItem("11", "满族"));
            ethnicities.add(new ChoiceItem("12", "侗族"));
            ethnicities.add(new ChoiceItem("13", "瑶族"));
            ethnicities.add(new ChoiceItem("14", "白族"));
            ethnicities.add(new ChoiceItem("15", "土家族"));
            ethnicities.add(new ChoiceItem("16", "哈尼族"));
            ethnicities.add(new ChoiceItem("17", "哈萨克族"));
            ethnicities.add(new ChoiceItem("18", "傣族"));
            ethnicities.add(new ChoiceItem("19", "黎族"));
            ethnicities.add(new ChoiceItem("20", "傈僳族"));
            ethnicities.add(new ChoiceItem("21", "佤族"));
            ethnicities.add(new ChoiceItem("22", "畲族"));
            ethnicities.add(new ChoiceItem("23", "高山族"));
            ethnicities.add(new ChoiceItem("24", "拉祜族"));
            ethnicities.add(new ChoiceItem("25", "水族"));
            ethnicities.add(new ChoiceItem("26", "东乡族"));
            ethnicities.add(new ChoiceItem("27", "纳西族"));
            ethnicities.add(new ChoiceItem("28", "景颇族"));
            ethnicities.add(new ChoiceItem("29", "柯尔克孜族"));
            ethnicities.add(new ChoiceItem("30", "土族"));
            ethnicities.add(new ChoiceItem("31", "达斡尔族"));
            ethnicities.add(new ChoiceItem("32", "仫佬族"));
            ethnicities.add(new ChoiceItem("33", "羌族"));
            ethnicities.add(new ChoiceItem("34", "布朗族"));
            ethnicities.add(new ChoiceItem("35", "撒拉族"));
            ethnicities.add(new ChoiceItem("36", "毛南族"));
            ethnicities.add(new ChoiceItem("37", "仡佬族"));
            ethnicities.add(new ChoiceItem("38", "锡伯族"));
            ethnicities.add(new ChoiceItem("39", "阿昌族"));
            ethnicities.add(new ChoiceItem("40", "普米族"));
            ethnicities.add(new ChoiceItem("41", "塔吉克族"));
            ethnicities.add(new ChoiceItem("42", "怒族"));
            ethnicities.add(new ChoiceItem("43", "乌孜别克族"));
            ethnicities.add(new ChoiceItem("44", "俄罗斯族"));
            ethnicities.add(new ChoiceItem("45", "鄂温克族"));
            ethnicities.add(new ChoiceItem("46", "德昂族"));
            ethnicities.add(new ChoiceItem("47", "保安族"));
            ethnicities.add(new ChoiceItem("48", "裕固族"));
            ethnicities.add(new ChoiceItem("49", "京族"));
            ethnicities.add(new ChoiceItem("50", "塔塔尔族"));
            ethnicities.add(new ChoiceItem("51", "独龙族"));
            ethnicities.add(new ChoiceItem("52", "鄂伦春族"));
            ethnicities.add(new ChoiceItem("53", "赫哲族"));
            ethnicities.add(new ChoiceItem("54", "门巴族"));
            ethnicities.add(new ChoiceItem("55", "珞巴族"));
            ethnicities.add(new ChoiceItem("56", "基诺族"));
            ethnicities.add(new ChoiceItem("97", "不详"));
        }
        return ethnicities;
    }

    public ArrayList<ChoiceItem> genders;

    /**
     * Codes 0, 1, 2 and 9 are unpadded because getGenderName strips leading zeros before
     * searching.
     */
    public ArrayList<ChoiceItem> getGenders() {
        if (null == genders) {
            genders = new ArrayList<>();
            genders.add(new ChoiceItem("0", "未知性别"));
            genders.add(new ChoiceItem("1", "男"));
            genders.add(new ChoiceItem("2", "女"));
            genders.add(new ChoiceItem("9", "未说明性别"));
        }
        return genders;
    }

    /**
     * Returns an empty string for null or an unmatched code. The code is compared as given, so
     * "01" finds the first entry but "1" finds nothing, unlike the gender and card lookups.
     */
    public String getEthnicityName(String code) {
        String ethnicityName = "";
        if (code != null) {
            // indexOf compares with equals against a ChoiceItem built from the code alone, so a
            // match depends on how ChoiceItem defines equality.
            int index = getEthnicities().indexOf(new ChoiceItem(code));
            if (-1 != index) {
                ethnicityName = getEthnicities().get(index).itemName;
            }
        }
        return ethnicityName;
    }

    public String getGenderName(String code) {
        String genderName = "";
        if (code != null) {
            // Parsing drops leading zeros, so "01" becomes 1 and then "1", which matches the male
            // entry. A non-numeric code such as "M" makes Integer.parseInt throw
            // NumberFormatException, which is not caught here.
            String gender = String.valueOf(Integer.parseInt(code));//00 01
            int index = getGenders().indexOf(new ChoiceItem(gender));
            if (-1 != index) {
                genderName = getGenders().get(index).itemName;
            }
        }
        return genderName;
    }

    public String getCardName(String code) {
        String cardName = "";
        if (code != null) {
            // This normalizes the same way as getGenderName, so "020" becomes "20". The label
            // always comes from getCardTypes, never from getBasicCardTypes.
            String card = String.valueOf(Integer.parseInt(code));//00 01
            int index = getCardTypes().indexOf(new ChoiceItem(card));
            if (-1 != index) {
                cardName = getCardTypes().get(index).itemName;
            }
        }
        return cardName;
    }
}
