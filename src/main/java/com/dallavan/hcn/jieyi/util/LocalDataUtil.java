/*
 * Stores session values and the hospital list in TPreferences as JSON strings and reads them back.
 * The static save methods also mirror the tokens into AppApplication fields. loadSessionState
 * copies every stored value back into those fields, and clearSession blanks them. Each hospital
 * lookup calls getHospitals, which re-reads and re-parses the stored list and then scans it in
 * order. Writes go through fastjson in saveObject or Gson in saveList, while every read parses
 * with fastjson.
 */
package com.dallavan.hcn.jieyi.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.TPreferences;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiAsyncCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiElectronicCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNotice;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LocalDataUtil {
    /**
     * Set on the first call to getInstance. The class has no other fields, so the instance only
     * gives access to the non-static methods.
     */
    public static LocalDataUtil instance;

    public static LocalDataUtil getInstance() {// 单例方法
        if (instance == null) {
            instance = new LocalDataUtil();
        }
        return instance;
    }

    /**
     * The token is kept in memory in AppApplication.loginAccount and on disk under "accessToken",
     * which getSavedAccessToken reads back during loadSessionState.
     */
    public static void saveAccessToken(String accessToken) {
        AppApplication.loginAccount = accessToken;
        TPreferences.getInstance().setStringData("accessToken", AppApplication.loginAccount);
    }

    /**
     * The token is mirrored into AppApplication.loginToken and stored under "jwtToken", which
     * getJwtToken reads back.
     */
    public static void saveJwtToken(String token) {
        AppApplication.loginToken = token;
        TPreferences.getInstance().setStringData("jwtToken", AppApplication.loginToken);
    }

    /**
     * A null object is stored as "", which loadObject and loadList treat as absent and answer with
     * null. This is how saveUser(null) and saveHospital(key, null) clear an entry.
     */
    public final void saveObject(String key, Object obj) {
        if (obj != null)
            TPreferences.getInstance().setStringData(key, JSON.toJSONString(obj));
        else
            TPreferences.getInstance().setStringData(key, "");
    }

    /**
     * Returns null when the key holds nothing, holds "", or fails to parse (the exception is
     * printed and swallowed), so callers must check for null.
     */
    public <T> List<T> loadList(String key, Class<T> clazz) {
        try {
            String ljson = TPreferences.getInstance().getStringData(key);
            if (ljson != null && !ljson.equals("")) {
                return JSON.parseArray(ljson, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. When no hospitals are stored, the result is an empty list.
     */
    public List<JieyiHospital> getArchivedHospitals() {
        List<JieyiHospital> ret = new ArrayList<>();

        List<JieyiHospital> hospitals = getHospitals();
        if (hospitals != null && hospitals.size() > 0) {
            for (JieyiHospital hos : hospitals) {
                if (hos.archives)
                    ret.add(hos);
            }
        }

        return ret;
    }

    /**
     * Nothing is cached: every call re-reads and re-parses the "hospitals" entry.
     */
    public List<JieyiHospital> getHospitals() {
        return loadList("hospitals", JieyiHospital.class);
    }

    /**
     * A missing stored token comes back as "" rather than null.
     */
    public String getJwtToken() {
        String jwtToken = TPreferences.getInstance().getStringData("jwtToken");
        if (jwtToken != null) {
            return jwtToken;
        }
        return "";
    }

    public List<JieyiAsyncCard> getPauseCards() {
        return loadList("pauseCards", JieyiAsyncCard.class);
    }

    /**
     * The first hospital whose code equals the argument wins. Null hospitals are skipped, and ""
     * is returned when none match.
     */
    public String getOrgCodeByHospitalCode(String code) {
        String ret = "";

        List<JieyiHospital> hoss = getHospitals();
        if (hoss != null && hoss.size() > 0) {
            for (JieyiHospital hos : hoss) {
                if (hos != null && TextUtils.equals(hos.code, code)) {
                    ret = hos.orgCode;
                    break;
                }
            }
        }

        return ret;
    }

    public String getPhone() {

        return TPreferences.getInstance().getStringData("phone");
    }

    public JieyiUser getUser() {

        return loadObject("jieyiuser", JieyiUser.class);
    }

    /**
     * The phone number is mirrored into AppApplication.deviceKey, which loadSessionState also
     * restores from this key.
     */
    public void savePhone(String phone) {
        AppApplication.deviceKey = phone;
        TPreferences.getInstance().setStringData("phone", AppApplication.deviceKey);
    }

    public String getTitleByOrgCode(String orgCode) {
        List<JieyiHospital> sc = getHospitals();
        if (sc != null && sc.size() > 0) {
            for (JieyiHospital h : sc) {
                // Hospitals without an orgCode are skipped, so equals is never called on a null
                // orgCode.
                if (StringUtil.isEmpty(h.orgCode)) {
                    continue;
                }
                if (h.orgCode.equals(orgCode)) {
                    return h.title;
                }
            }
        }
        return "";
    }

    /**
     * Returns null, not an empty object, when the list is missing or no code matches.
     */
    public JieyiHospital getHospitalByCode(String hospitalCode) {
        List<JieyiHospital> sc = getHospitals();
        if (sc != null && sc.size() > 0) {
            for (JieyiHospital h : sc) {
                if (h.code.equals(hospitalCode)) {
                    return h;
                }
            }
        }
        return null;
    }

    public List<JieyiNotice> getBanners(String code) {
        // Without a code there is no key to build, so nothing is read and null is returned.
        // Otherwise the key is "banner_" plus the code.
        if (code == null || code.equals(""))
            return null;

        return loadList("banner_" + code, JieyiNotice.class);
    }

    /**
     * Gives false both when the hospital list is missing and when no hospital has the code.
     */
    public boolean isNumberWalletEnabled(String hospitalCode) {
        List<JieyiHospital> sc = getHospitals();
        if (sc != null && sc.size() > 0) {
            for (JieyiHospital h : sc) {
                if (h.code.equals(hospitalCode)) {
                    return h.enableNumberWallet;
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as isNumberWalletEnabled, but reads the enableYWZ flag.
     */
    public boolean isYwzEnabled(String hospitalCode) {
        List<JieyiHospital> sc = getHospitals();
        if (sc != null && sc.size() > 0) {
            for (JieyiHospital h : sc) {
                if (h.code.equals(hospitalCode)) {
                    return h.enableYWZ;
                }
            }
        }
        return false;
    }

    /**
     * Same read-and-parse rule as loadList, but for a single object. A blank, missing or
     * unparsable entry gives null.
     */
    public <T> T loadObject(String key, Class<T> clazz) {
        try {
            String ljson = TPreferences.getInstance().getStringData(key);
            if (ljson != null && !ljson.equals("")) {
                return JSON.parseObject(ljson, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCodeByOrgCode(String orgCode) {
        List<JieyiHospital> hoss = getHospitals();
        if (hoss != null && hoss.size() > 0) {
            for (JieyiHospital hos : hoss) {
                // TextUtils.equals accepts null on either side, so a null orgCode only matches a
                // null argument.
                if (TextUtils.equals(hos.orgCode, orgCode))
                    return hos.code;
            }
        }

        return "";
    }

    /**
     * A null or empty list writes nothing and leaves the previous value in place, unlike
     * saveObject, which writes "". Gson output is a JSON array, so loadList can still parse it
     * with fastjson.
     */
    public <T> void saveList(String key, List<T> list) {
        if (list != null && list.size() > 0) {
            String jsonStr = new Gson().toJson(list);
            TPreferences.getInstance().setStringData(key, jsonStr);
        }
    }

    /**
     * Copies phone, access token, JWT token and user back into AppApplication. The user becomes
     * null if it was never saved or was cleared.
     */
    public void loadSessionState() {
        AppApplication.deviceKey = getPhone();
        AppApplication.loginAccount = getSavedAccessToken();
        AppApplication.loginToken = getJwtToken();
        AppApplication.currentUser = getUser();    // 用户对象
    }

    public void saveUser(JieyiUser user) {
        // The in-memory user is set first; a null user is then stored as "", which clears it on
        // disk.
        AppApplication.currentUser = user;
        saveObject("jieyiuser", user);
    }

    public void savePauseCards(List<JieyiAsyncCard> list) {
        // Goes through saveObject, so a null list clears the entry, unlike saveList.
        saveObject("pauseCards", list);
    }

    public String getAddressByCode(String code) {
        List<JieyiHospital> hoss = getHospitals();
        if (hoss != null && hoss.size() > 0) {
            for (JieyiHospital hos : hoss) {
                if (hos.code.equals(code)){
                    return hos.address;
                }
            }
        }
        return "";
    }

    public void saveElectronicCard(String code, JieyiElectronicCard card) {
        // Each card is stored under its own key, the code followed by "_card".
        TPreferences.getInstance().setStringData(code + "_card", JSON.toJSONString(card));
    }

    public String getSavedAccessToken() {
        String savedAccessToken = TPreferences.getInstance().getStringData("accessToken");
        if (savedAccessToken != null) {
            return savedAccessToken;
        }
        return "";
    }

    /**
     * Searches the list passed in rather than the stored one and returns the code of the first
     * hospital whose orgCode starts with the prefix. For example, orgCode "330100" matches prefix
     * "3301". Returns "" when nothing matches.
     */
    public String getCodeByOrgCodePrefix(String orgCodePrefix, List<JieyiHospital> hoss) {
        if (hoss != null && hoss.size() > 0) {
            for (JieyiHospital h : hoss) {
                if (StringUtil.isEmpty(h.orgCode)) {
                    continue;
                }
                if (h.orgCode.startsWith(orgCodePrefix)) {
                    return h.code;
                }
            }
        }
        return "";
    }

    public void saveHospitals(List<JieyiHospital> hoss) {
        saveObject("hospitals", hoss);
    }

    /**
     * The first match by code wins. Null entries are skipped, and "" is returned when none match.
     */
    public String getTitleByCode(String code) {
        String ret = "";

        List<JieyiHospital> hoss = getHospitals();
        if (hoss != null && hoss.size() > 0) {
            for (JieyiHospital hos : hoss) {
                if (hos != null && TextUtils.equals(hos.code, code)) {
                    ret = hos.title;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * 医院与医保的发卡方是否一致
     */
    public boolean isIssuerMatch(String orgCode, JieyiCard jieyiCard) {
        // issuer is a comma-separated list of orgCode prefixes. The result is true if orgCode
        // starts with any one of them; for example, issuer "3301,3302" matches orgCode "330205".
        // An empty entry, as in ",3301", matches every orgCode because startsWith("") is true.
        if (StringUtil.isEmpty(jieyiCard.issuer)) {
            return false;
        }
        String[] issuer = jieyiCard.issuer.split(",");
        if (issuer != null && issuer.length > 0) {
            for (String issuerEach : issuer) {
                if (orgCode.startsWith(issuerEach)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 过滤出此医院支持的卡
     */
    public List<JieyiCard> filterCardsByHospital(List<JieyiCard> cards, String hosCode) {
        List<JieyiCard> ret = new ArrayList<>();

        if (cards != null && cards.size() > 0) {
            // 获取医院组织编号
            String orgCode = "";
            List<JieyiHospital> hoss = getHospitals();
            if (hoss != null && hoss.size() > 0)
                for (JieyiHospital hos : hoss) {
                    // Takes the orgCode of the first hospital with this code that has a non-empty
                    // orgCode. If none is found, orgCode stays "" and no card is kept.
                    if (hos != null && TextUtils.equals(hos.code, hosCode)) {
                        if (!StringUtil.isEmpty(hos.orgCode)) {
                            orgCode = hos.orgCode;
                            break;
                        }
                    }
                }

            if (!StringUtil.isEmpty(orgCode)) {
                for (JieyiCard card : cards) {
                    if(!StringUtil.isEmpty(card.issuer)) {
                        String[] iss = card.issuer.split(",");
                        if (iss != null && iss.length > 0) {
                            for(String is : iss) {
                                // Same prefix rule as isIssuerMatch. The break adds each card at
                                // most once, even when several issuer prefixes match.
                                if (orgCode.startsWith(is)) {
                                    ret.add(card);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Gives null rather than an empty list when no card qualifies, including when cards is
        // null or empty or the hospital is unknown.
        return ret.size() > 0 ? ret : null;
    }

    public boolean isHospitalArchived(String hosCode) {
        List<JieyiHospital> hospitals = getHospitals();
        if (hospitals != null && hospitals.size() > 0) {
            for(JieyiHospital hospital: hospitals) {
                // The first hospital with a matching code decides the answer. An unknown code or
                // missing list gives false.
                if (hospital != null && TextUtils.equals(hospital.code, hosCode))
                    return hospital.archives;
            }
        }
        return false;
    }

    public List<String> getCodesByOrgCodes(List<String> orgCodes) {
        List<String> ret = new ArrayList<>();
        List<JieyiHospital> hoss = getHospitals();
        if (hoss != null && hoss.size() > 0) {
            if (orgCodes != null && orgCodes.size() > 0) {
                // The outer loop runs over hospitals, so results follow the stored hospital order,
                // not the order of orgCodes. A repeated orgCode adds the matching code again, for
                // example ["A","A"] gives that code twice.
                for (JieyiHospital h : hoss) {
                    for (String code : orgCodes) {
                        if (!TextUtils.isEmpty(code)) {
                            if (TextUtils.equals(h.orgCode, code)) {
                                ret.add(h.code);
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    public void saveHospital(String key, JieyiHospital hospital) {
        // An empty key is ignored. A null hospital clears the key through saveObject.
        if (key == null || key.equals(""))
            return;

        saveObject(key, hospital);
    }

    /**
     * Blanks both tokens in memory and on disk, clears the user, the search-history keys and the
     * default pay hospital. The phone and the hospital list are kept.
     */
    public void clearSession() {
        LocalDataUtil.saveAccessToken("");
        LocalDataUtil.saveJwtToken("");
        saveUser(null);
        TPreferences.getInstance().setStringData("cityhistory", "");
        TPreferences.getInstance().setStringData("depthistory", "");
        TPreferences.getInstance().setStringData("dochistory", "");
        TPreferences.getInstance().setStringData("appoint_search_his", "");
        TPreferences.getInstance().setStringData("queue_search_his", "");
        saveHospital("defaultPayHos", null);
    }
}
