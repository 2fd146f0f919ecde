/*
 * Routes custom-scheme URLs that a WebView is about to load to native handlers, and sends each
 * result back to the page's JavaScript under the callback name given in the URL's query.
 * checkLoadUrl parses the query and matches the lowercased URL against known prefixes. It then
 * hands the work to the handle listener from BSINCPManager or to the local helpers for the app
 * version, the location and the installed map apps, and replies through HLUtils.callJsMethod with
 * a JSON-like string carrying code and msg. Location spans several calls: the static
 * locationCallback and locationManager carry state from the permission request through getLocation
 * to rejectedLocation or onDestroy. URLs outside the scheme go to the caller's ICheckUnSupport.
 */
package com.dramevan.hlmodule.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.dramevan.hlmodule.c.BSINCPHandleListener;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.dramevan.hlmodule.model.BSAppointmentInfoBean;
import com.dramevan.hlmodule.model.BSPatientBean;
import com.dramevan.hlmodule.model.BSUserInfoBean;
import com.dramevan.hlmodule.model.HLCallBackBean;
import com.dramevan.hlmodule.view.CommonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//url处理工具
public class CheckLoadUrlUtil {

    /**
     * Holds one JavaScript callback name at a time. The location route sets it before asking for
     * permission, so getLocation's listener and rejectedLocation can answer later; a second
     * location request overwrites the first request's name.
     */
    public static String locationCallback;//定位回调

    /**
     * At most one manager is kept: getLocation stops the previous one before creating a new one,
     * and onDestroy stops it and sets it to null.
     */
    public static MyLocationManager locationManager;

    /**
     * 通过url查找回调地址
     *
     * @param activity
     * @param mWebView
     * @param overrideUrl
     * @param callBack    不支持的方法回调
     */
    public static boolean checkLoadUrl(final Activity activity, final WebView mWebView, String overrideUrl, ICheckUnSupport callBack) {
        // Logs the intercepted URL, tagged with the merchant code, only when the manager is not in
        // product mode.
        if (!BSINCPManager.getInstance(activity).isProduct())
            Log.i(BSINCPManager.getInstance(activity).getMerchantCode(), "shouldOverrideUrlLoading:" + overrideUrl);
        String queryPart = null;
        // Starts as an empty map, so every params.get below returns null when a key is absent
        // rather than failing.
        HashMap<String, String> params = new HashMap<String, String>();
        if (Build.VERSION.SDK_INT >= 3) {
            queryPart = HLUtils.getUrlQuery(overrideUrl);
        }
        if (Build.VERSION.SDK_INT >= 3) {
            params = HLUtils.parseUrlParams(queryPart);
        }

        final String lowUrl = overrideUrl.toLowerCase();
        final String callback = params.get("callback");

        // Only these six routes require a callback. When it is null or empty, they reply with code
        // 500 under that same empty name and stop. Routes such as getappversion and maplist skip
        // this check.
        if ((lowUrl.startsWith("dallavan://common/login") ||
                lowUrl.startsWith("dallavan://patient/chooser") ||
                lowUrl.startsWith("dallavan://address/chooser") ||
                lowUrl.startsWith("dallavan://common/location") ||
                lowUrl.startsWith("dallavan://common/userinfo") ||
                lowUrl.startsWith("dallavan://common/querypatient")) &&
                TextUtils.isEmpty(callback)) {
            if (Build.VERSION.SDK_INT >= 3) {
                HLUtils.callJsMethod(activity, callback, "{'code':500,'msg':'callback不能为空'}", mWebView);
            }
            return true;
        }

        if (lowUrl.startsWith("dallavan://common/login")) {
            String timestamp = params.get("timestamp");
            String openid = params.get("openid");
            String sign = params.get("sign");

            // All of timestamp, openid and sign come straight from the query. When the check
            // fails, this branch shows a toast and answers with code -1.
            if (HLUtils.checkSignPass(activity, callback, timestamp, openid, sign, mWebView)) {
                String needAuth = params.get("needAuth");// 非必要参数
                boolean needAuthFlag;
                // Only the literal "0" turns authorization off. A missing needAuth, or a value
                // such as "1" or "false", leaves needAuthFlag true.
                if ("0".equals(needAuth)) {
                    needAuthFlag = false;
                } else {
                    needAuthFlag = true;
                }
                if (Build.VERSION.SDK_INT >= 3) {
                    BSINCPManager.getInstance(activity).getHandleListener().login(activity, new BSINCPHandleListener.IHLCallBack<BSUserInfoBean>() {
                        @Override
                        public void callBack(HLCallBackBean<BSUserInfoBean> bean) {
                            // A null bean gets no reply, and any code other than "-1" or "200"
                            // also sends nothing back to the page.
                            if(bean!=null){
                                if("-1".equals(bean.code)){
                                    HLUtils.callJsMethod(activity, callback, "{'code':-1,'msg':'取消登录，其他失败'}", mWebView);
                                } else if("200".equals(bean.code)){
                                    try {
                                        JSONObject jsonObject=new JSONObject();
                                        jsonObject.put("code",200);
                                        jsonObject.put("msg","success");
                                        if(bean.data!=null){
                                            // The result key appears only when the listener
                                            // returned user data; a 200 with null data still
                                            // reports success.
                                            jsonObject.put("result",bean.data.toJsonObject());
                                        }
                                        HLUtils.callJsMethod(activity, callback, jsonObject.toString(), mWebView);
                                    } catch (Exception e){
                                        // If building the JSON throws, the page gets the same -1
                                        // reply as a cancelled login.
                                        HLUtils.callJsMethod(activity, callback, "{'code':-1,'msg':'取消登录，其他失败'}", mWebView);
                                    }
                                }
                            }
                        }
                    }, needAuthFlag);
                }
            } else {
                Toast.makeText(activity, "登录接口参数校验失败", Toast.LENGTH_LONG).show();
                HLUtils.callJsMethod(activity, callback, "{'code':-1,'msg':'取消登录，其他失败'}", mWebView);
            }
            // Returns true on every path so the WebView never tries to load the scheme URL itself.
            return true;
        } else if (lowUrl.startsWith("dallavan://patient/chooser")) {
            BSINCPManager.getInstance(activity).getHandleListener().selectResident(activity, new BSINCPHandleListener.IHLCallBack<BSPatientBean>() {
                @Override
                public void callBack(HLCallBackBean<BSPatientBean> bean) {
                    // Reads bean.code without a null check, so the listener must always pass a
                    // bean here.
                    if("-1".equals(bean.code)){
                        HLUtils.callJsMethod(activity, callback, "{'code':-1,'msg':'已取消'}", mWebView);
                    } else if("200".equals(bean.code)){
                        try {
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("code",200);
                            jsonObject.put("msg","success");
                            if(bean.data!=null){
                                jsonObject.put("result",bean.data.toJsonObject());
                            }
                            HLUtils.callJsMethod(activity, callback, jsonObject.toString(), mWebView);
                        } catch (Exception e){
                            HLUtils.callJsMethod(activity, callback, "{'code':-1,'msg':'已取消'}", mWebView);
                        }
                    } else {
                        // Echoes any other code and message into a single-quoted string. A msg
                        // that contains a quote would break the string the page receives.
                        HLUtils.callJsMethod(activity, callback, "{'code':" + bean.code + ",'msg':'" + bean.msg + "'}", mWebView);
                    }
                }
            });
            return true;
        } else if (lowUrl.startsWith("dallavan://address/chooser")) {
            // Answered right away with 404; nothing native is called.
            HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'不支持的方法'}", mWebView);
            return true;
        } else if (lowUrl.startsWith("dallavan://common/location")) {
            // Stored before the permission check because the reply may come only after the
            // permission dialog closes, outside this call.
            locationCallback = callback;
            // Only coarse location is checked, but both coarse and fine are requested. The outcome
            // goes to the activity's permission result handler under
            // MyLocationManager.LOCATION_PERMISSION_REQUEST rather than back here.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, MyLocationManager.LOCATION_PERMISSION_REQUEST);
            } else {
                // With permission already granted, the lookup starts at once and replies through
                // locationCallback.
                getLocation(activity, mWebView);
            }
            return true;
        } else if (lowUrl.startsWith("dallavan://common/userinfo")) {
            String timestamp = params.get("timestamp");
            String openid = params.get("openid");
            String sign = params.get("sign");

            if (HLUtils.checkSignPass(activity, callback, timestamp, openid, sign, mWebView)) {
                String needAuth = params.get("needAuth");// 非必要参数
                boolean needAuthFlag;
                if ("0".equals(needAuth)) {
                    needAuthFlag = false;
                } else {
                    needAuthFlag = true;
                }

                if (Build.VERSION.SDK_INT >= 3) {
                    BSINCPManager.getInstance(activity).getHandleListener().getUserInfo(activity, new BSINCPHandleListener.IHLCallBack<BSUserInfoBean>() {
                        @Override
                        public void callBack(HLCallBackBean<BSUserInfoBean> bean) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // The listener's code is passed through unchanged. A message is
                                // added only for 401, 402, 403 and 200, so any other code arrives
                                // with no msg key.
                                jsonObject.put("code", bean.code);
                                if ("401".equals(bean.code)) {
                                    jsonObject.put("msg", "用户未登录");
                                } else if ("402".equals(bean.code)) {
                                    jsonObject.put("msg", "用户未完善信息");
                                } else if ("403".equals(bean.code)) {
                                    jsonObject.put("msg", "未实名认证");
                                } else if ("200".equals(bean.code)) {
                                    jsonObject.put("msg", "success");
                                }
                                // User data is attached whenever it exists, even alongside 401 to
                                // 403 codes.
                                if (bean.data != null) {
                                    jsonObject.put("result", bean.data.toJsonObject());
                                }
                                HLUtils.callJsMethod(activity, callback, jsonObject.toString(), mWebView);
                            } catch (Exception e) {
                                // Any exception while building the reply, including a null bean,
                                // becomes a 404 "parse error" reply.
                                HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'解析错误'}", mWebView);
                            }
                        }
                    }, needAuthFlag);
                }
            } else {
                Toast.makeText(activity, "查询用户信息参数校验失败", Toast.LENGTH_LONG).show();
                HLUtils.callJsMethod(activity, callback, "{'code':-1,'msg':'参数校验失败'}", mWebView);
            }
            return true;

        } else if (lowUrl.startsWith("dallavan://common/querypatient")) {
            HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'不支持的方法'}", mWebView);
            return true;
        } else if (lowUrl.startsWith("dallavan://common/getappversion")) {
            // getAppVersion replies at once, so the page receives the version during this call.
            getAppVersion(activity, new CommonCallback() {
                @Override
                public void onResult(String result) {
                    if (Build.VERSION.SDK_INT >= 3) {
                        HLUtils.callJsMethod(activity, callback, result, mWebView);
                    }
                }
            });
            return true;
        } else if (lowUrl.startsWith("dallavan://patient/toauth")) {

            // None of these four values is checked here; missing ones reach goAuth as null.
            String cardNo = params.get("cardNo");
            String cardType = params.get("cardType");
            String mpiId = params.get("mpiId");
            String personName = params.get("personName");

            BSINCPManager.getInstance(activity).getHandleListener().goAuth(activity, cardType, cardNo, mpiId, personName, new BSINCPHandleListener.IHLCallBack<Integer>() {
                @Override
                public void callBack(HLCallBackBean<Integer> bean) {
                    // Only 404 and 200 are answered. A 200 with null data reports a result of 0.
                    if("404".equals(bean.code)){
                        HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':':患者不存在，其他失败'}", mWebView);
                    } else if("200".equals(bean.code)){
                        try {
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("code",200);
                            jsonObject.put("msg","success");
                            if(bean.data!=null){
                                jsonObject.put("result", bean.data);
                            } else {
                                jsonObject.put("result", 0);
                            }
                            HLUtils.callJsMethod(activity, callback, jsonObject.toString(), mWebView);
                        } catch (Exception e){
                            HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':':患者不存在，其他失败'}", mWebView);
                        }
                    }
                }
            });

            return true;
        } else if (lowUrl.startsWith("dallavan://patient/tosigndoctor")) {
            HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'不支持的方法'}", mWebView);
            return true;
        } else if (lowUrl.startsWith("dallavan://patient/view/phr")) {
            HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'不支持的方法'}", mWebView);
            return true;
        } else if (lowUrl.startsWith("dallavan://common/maplist")) {
            // Unlike the six routes guarded above, this one does not reject a missing callback.
            getSupportMaps(activity, new CommonCallback() {
                @Override
                public void onResult(String result) {
                    if (Build.VERSION.SDK_INT >= 3) {
                        HLUtils.callJsMethod(activity, callback, result, mWebView);
                    }
                }
            });
            return true;
        } else if (lowUrl.startsWith("dallavan://common/wx/minipropay")) {
            HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'不支持的方法'}", mWebView);
            return true;
        } else if (lowUrl.startsWith("dallavan://patient/signinfo")) {
            HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'不支持的方法'}", mWebView);
            return true;
        } else if (lowUrl.startsWith("dallavan://patient/toappointment")) {

            //预约挂号
            String patientName = params.get("patientName");
            // The appointment route copies query values into a patient bean and an appointment
            // bean and leaves them unvalidated apart from the number parsing and list splitting
            // below.
            String patientPhone = params.get("patientPhone");
            String sex = params.get("sex");
            String age = params.get("age");
            String openUid = params.get("openUid");
            String cardNo = params.get("cardNo");
            String cardType = params.get("cardType");
            String dob = params.get("dob");
            String patientIDCardType = params.get("patientIDCardType");
            String patientIDCard = params.get("patientIDCard");
            String authStatus = params.get("authStatus");
            String orgCode = params.get("orgCode");
            String provinceCode = params.get("provinceCode");
            String province = params.get("province");
            String cityCode = params.get("cityCode");
            String city = params.get("city");
            String districtCode = params.get("districtCode");
            String district = params.get("district");
            String streetCode = params.get("streetCode");
            String street = params.get("street");
            String address = params.get("address");
            String patientCondition = params.get("patientCondition");
            String serviceCodes = params.get("serviceCodes");
            String diagnoseImages = params.get("diagnoseImages");
            String serviceDes = params.get("serviceDes");
            final String callbackFinal = callback;

            BSPatientBean bsPatientBean = new BSPatientBean();
            bsPatientBean.patientName = patientName;
            bsPatientBean.patientPhone = patientPhone;
            bsPatientBean.openUid = openUid;
            bsPatientBean.cardNo = cardNo;
            bsPatientBean.cardType = cardType;
            bsPatientBean.dob = dob;
            bsPatientBean.patientIDCardType = patientIDCardType;
            bsPatientBean.patientIDCard = patientIDCard;

            BSAppointmentInfoBean bsAppointmentInfoBean = new BSAppointmentInfoBean();
            bsAppointmentInfoBean.orgCode = orgCode;
            bsAppointmentInfoBean.provinceCode = provinceCode;
            bsAppointmentInfoBean.province = province;
            bsAppointmentInfoBean.cityCode = cityCode;
            bsAppointmentInfoBean.city = city;
            bsAppointmentInfoBean.districtCode = districtCode;
            bsAppointmentInfoBean.district = district;
            bsAppointmentInfoBean.streetCode = streetCode;
            bsAppointmentInfoBean.street = street;
            bsAppointmentInfoBean.address = address;
            bsAppointmentInfoBean.patientCondition = patientCondition;
            List<String> serviceDesList = new ArrayList<>();
            // Splits on commas, and Java's split drops trailing empty parts, so "a,b," gives [a,
            // b] while ",a" gives ["", a]. The literal "undefined" is treated like an absent
            // value.
            if (serviceDes != null && !serviceDes.equals("") && !serviceDes.equals("undefined")) {
                String[] serviceDess = serviceDes.split(",");
                for (int i = 0; i < serviceDess.length; i++) {
                    serviceDesList.add(serviceDess[i]);
                }
            }
            bsAppointmentInfoBean.serviceDes = serviceDesList;
            List<String> diagnoseImages1List = new ArrayList<>();
            // diagnoseImages1 keeps the raw entries as the page sent them; the joined string built
            // next holds the prefixed form.
            if (diagnoseImages != null && !diagnoseImages.equals("") && !diagnoseImages.equals("undefined")) {
                String[] diagnoseImages1Array = diagnoseImages.split(",");
                for (int i = 0; i < diagnoseImages1Array.length; i++) {
                    diagnoseImages1List.add(diagnoseImages1Array[i]);
                }
            }
            bsAppointmentInfoBean.diagnoseImages1 = diagnoseImages1List;
            if (!TextUtils.isEmpty(diagnoseImages) && !diagnoseImages.equals("undefined")) {
                String[] diagnoseImageArray = diagnoseImages.split(",");
                StringBuffer tempBuffer = new StringBuffer(0);
                for (String image : diagnoseImageArray) {
                    if (!(image.startsWith("http://") || image.startsWith("https://"))) {
                        String extend = image;
                        image = BSINCPManager.getInstance(activity).getImageServer() + extend;
                    }
                    // A comma goes before every entry except the first, so the joined string has
                    // no leading or trailing comma.
                    if (tempBuffer.length() > 0) {
                        tempBuffer.append("," + image);
                    } else {
                        tempBuffer.append(image);
                    }
                }
                bsAppointmentInfoBean.diagnoseImages = tempBuffer.toString();
            }
            List<String> serviceCodesList = new ArrayList<>();
            // Unlike the two lists above, "undefined" is not filtered here and would become a
            // one-element list.
            if (serviceCodes != null && !serviceCodes.equals("")) {
                String[] serviceCodesArray = serviceCodes.split(",");
                for (int i = 0; i < serviceCodesArray.length; i++) {
                    serviceCodesList.add(serviceCodesArray[i]);
                }
            }
            bsAppointmentInfoBean.serviceCodes = serviceCodesList;

            try {
                // All three conversions share one try. A non-numeric sex skips age, authStatus and
                // the birth-date step, and the bean keeps whatever defaults it had. Absent values
                // give sex 1, age 0 and authStatus 0.
                bsPatientBean.sex = (sex == null ? 1 : Integer.parseInt(sex));
                bsPatientBean.age = (age == null ? 0 : Integer.parseInt(age));
                bsPatientBean.authStatus = (authStatus == null ? 0 : Integer.parseInt(authStatus));
                // Fills in the birth date only when none was sent, the card type is "01" and the
                // card number has exactly 18 characters. Characters 6 to 13 are read as yyyyMMdd,
                // so "19850312" there yields "1985-03-12".
                if ((dob == null || dob.equals("")) && cardType != null && cardType.equals("01") && cardNo != null && cardNo.length() == 18) {
                    //2001-07-01
                    bsPatientBean.dob = DateUtils.formatDateTime(cardNo.substring(6, 14), "yyyyMMdd", "yyyy-MM-dd");
                }
            } catch (Exception e) {
                Log.e("toAppointment", "参数错误", e);
            }

            BSINCPManager.getInstance(activity).getHandleListener().toAppointment(activity, bsAppointmentInfoBean, bsPatientBean, new BSINCPHandleListener.IHLCallBack<Void>() {
                @Override
                public void callBack(HLCallBackBean<Void> bean) {
                    // Every outcome is passed back to the page as code and message, whatever the
                    // code is.
                    HLUtils.callJsMethod(activity, callbackFinal, "{'code':" + bean.code + ",'msg':':" + bean.msg + "'}", mWebView);
                }
            });
            return true;
        } else if (lowUrl.startsWith("dallavan://")) {
            //不支持的bsoft方法
            if (callback != null) {
                if (Build.VERSION.SDK_INT >= 3) {
                    HLUtils.callJsMethod(activity, callback, "{'code':404,'msg':'方法不支持'}", mWebView);
                }
            }
            return true;
        }

        // Non-scheme URLs are left to the caller, and its answer becomes this method's return
        // value.
        if (Build.VERSION.SDK_INT >= 3) {
            return callBack.callBack();
        } else {
            return true;
        }
    }

    //获取app版本信息
    public static void getAppVersion(Activity activity, CommonCallback callback) {
        // An empty or null version name produces the -1 reply instead of a success object.
        String version = AppInfoUtils.getVersionName(activity);
        if (!TextUtils.isEmpty(version)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 200);
                jsonObject.put("msg", "success");

                JSONObject result = new JSONObject();
                result.put("version", version);
                jsonObject.put("result", result);

                // The package name is placed at the top level next to code and msg, not inside
                // result.
                String packageName = AppInfoUtils.getPackageName(activity);
                jsonObject.put("packagename", packageName);
            } catch (Exception e) {
            }
            // The catch is empty, so if a put fails the object is still sent with whatever keys
            // were already added.
            callback.onResult(jsonObject.toString());
        } else {
            callback.onResult("{'code':-1,'msg':'获取版本号失败'}");
        }
    }

    //获取定位
    public static void getLocation(final Context context, final WebView mWebView) {
        // Stops any lookup still running, so only the newest request can reply.
        if (locationManager != null) {
            locationManager.stopLocationRequest();
        }
        locationManager = new MyLocationManager(context);
        locationManager.requestLocation(new MyLocationManager.LocationCallBack() {
            // Starts false and becomes true after the first delivered outcome, which tells the
            // manager through isStopLocation to stop reporting.
            public boolean isStop = false;

            @Override
            public boolean isStopLocation() {
                return isStop;
            }

            @Override
            public void onCurrentLocation(int flag, Location location) {
                // Flag -1 means cancelled or refused, 1 means a fix was obtained, and any other
                // flag is reported as a 500 failure.
                if (-1 == flag) {
                    //取消(拒绝授权)定位
                    HLUtils.callJsMethod(context, locationCallback, "{'code':-1,'msg':'取消(拒绝授权)定位，其他失败'}", mWebView);
                } else {
                    if (1 == flag) {
                        try {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            // Reads the static manager; it must still be the instance created
                            // above, because onDestroy sets it to null.
                            Address address = locationManager.getLocationAddress(latitude, longitude);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", 200);
                            jsonObject.put("msg", "success");
                            JSONObject result = new JSONObject();
                            // Coordinates are sent as strings built from the double values, with
                            // the coordinate system labelled "gps".
                            result.put("latitude", latitude + "");
                            result.put("longitude", longitude + "");
                            result.put("coordsys", "gps");
                            JSONArray geomarks = new JSONArray();
                            JSONObject geomarkObj = new JSONObject();
                            geomarkObj.put("latitude", latitude + "");
                            geomarkObj.put("longitude", longitude + "");
                            // Without a geocoded address the geomark still carries latitude and
                            // longitude, but no country, area or address.
                            if (address != null) {
                                geomarkObj.put("country", address.getCountryName());
                                geomarkObj.put("administrativeArea", address.getAdminArea());
                                if (address.getMaxAddressLineIndex() >= 2) {
                                    geomarkObj.put("address", address.getAddressLine(1) + address.getAddressLine(2));
                                } else if (address.getMaxAddressLineIndex() == 0) {
                                    geomarkObj.put("address", address.getAddressLine(0));
                                } else {
                                    geomarkObj.put("address", address.getAddressLine(1));
                                }
                            }
                            geomarks.put(geomarkObj);
                            result.put("geomarks", geomarks);
                            jsonObject.put("result", result);

                            HLUtils.callJsMethod(context, locationCallback, jsonObject.toString(), mWebView);
                        } catch (Exception e) {
                            HLUtils.callJsMethod(context, locationCallback, "{'code':500,'msg':'定位失败'}", mWebView);
                        }
                    } else {
                        HLUtils.callJsMethod(context, locationCallback, "{'code':500,'msg':'定位失败'}", mWebView);
                    }
                }
                // Runs after every outcome. It clears locationCallback and the manager, so a later
                // delivery would find no callback name.
                isStop = true;
                CheckLoadUrlUtil.onDestroy();
            }
        });
    }

    //获取支持的地图
    public static void getSupportMaps(final Activity activity, CommonCallback callback) {
        // Each package name is looked up once. The reply lists the first package with id "02" and
        // then the second with id "01", in that order, including only those installed.
        boolean baiduInstall, gaodeInstall;
        baiduInstall = isInstallApk(activity, "com.baidu.BaiduMap");
        gaodeInstall = isInstallApk(activity, "com.autonavi.minimap");
        if (baiduInstall || gaodeInstall) {
            try {
                JSONArray result = new JSONArray();
                if (baiduInstall) {
                    JSONObject baidu = new JSONObject();
                    baidu.put("name", "百度地图");
                    baidu.put("id", "02");
                    result.put(baidu);
                }
                if (gaodeInstall) {
                    JSONObject gaode = new JSONObject();
                    gaode.put("name", "高德地图");
                    gaode.put("id", "01");
                    result.put(gaode);
                }
                JSONObject resultObj = new JSONObject();
                resultObj.put("code", 200);
                resultObj.put("msg", "success");
                resultObj.put("result", result);
                callback.onResult(resultObj.toString());
            } catch (Exception e) {
                callback.onResult("{'code':-1,'msg':'原生代码出错了'}");
            }
        } else {
            // When neither app is installed the reply is code -1 instead of an empty list.
            callback.onResult("{'code':-1,'msg':'高德地图和百度地图均未安装'}");
        }
    }

    //是否安装应用
    public static boolean isInstallApk(Activity activity, String packageName) {
        PackageInfo info = null;
        try {
            // getPackageInfo throws when the package is not installed. The exception is caught and
            // logged, leaving info null.
            info = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true only when the package manager returned info for the package.
        return info == null ? false : true;
    }

    /**
     * Stops any running lookup and clears both static fields, so it is safe to call when nothing
     * is running.
     */
    public static void onDestroy() {
        if (locationManager != null) {
            locationManager.stopLocationRequest();
        }
        locationCallback = null;
        locationManager = null;
    }

    //关闭定位
    public static void rejectedLocation(Context context, WebView mWebView) {
        //取消(拒绝授权)定位
        if (locationCallback != null) {
            // Sends the cancel reply only if a location request is waiting. The callback name is
            // cleared either way, while locationManager is left as it is.
            HLUtils.callJsMethod(context, locationCallback, "{'code':-1,'msg':'取消(拒绝授权)定位，其他失败'}", mWebView);
        }
        locationCallback = null;
    }

    /**
     * Called for URLs outside the custom scheme. Its boolean becomes checkLoadUrl's return value,
     * where true means the URL counts as handled and the WebView should not load it.
     */
    public interface ICheckUnSupport {
        boolean callBack();
    }
}
