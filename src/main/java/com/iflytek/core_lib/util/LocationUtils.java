/*
 * Reads the device's last known location through LocationManager and turns coordinates into a text
 * address with Geocoder. getLocations is the entry point: it checks that a GPS or network provider
 * is on and picks the best enabled coarse, low-power provider. When a fix exists, it resolves an
 * address with getLocationAddress, falling back to convertAddress if that yields an empty string.
 * getLocations catches every exception, prints it and returns whatever location it had obtained,
 * possibly null.
 */
package com.iflytek.core_lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */

public class LocationUtils {

    public static LocationUtils locationUtils;

    public LocationManager locationManager;

    private static enum Permission{
        ACCESS_COARSE_LOCATION,//模糊方式获取
        ACCESS_FINE_LOCATION//精确方式获取
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same one afterwards.
     */
    public static LocationUtils getInstance() {
        if (locationUtils == null) {
            locationUtils = new LocationUtils();
        }
        return locationUtils;
    }
    private boolean isOPenGPS(Context context) {
        LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);  //GPS是否可用定位
        boolean network = alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);//NETWORK定位
        // True when either provider is enabled, so network-only positioning passes this check.
        return gps || network;
    }

    /**
     * 根据经纬度获取地址信息
     */
    public String convertAddress(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        try {
            // At most one result, in the device's default locale; with none, the method returns an
            // empty string, as it does after an IOException.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (!addresses.isEmpty()) {
                Address address = addresses.get(0);
                sb.append(address.getLocality()).append(address.getThoroughfare());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * 根据经纬度获取地址信息
     */
    private String getLocationAddress(Context ctx, Location location){
        String localAddress;
        Geocoder geocoder = new Geocoder(ctx, Locale.CHINESE);
        List<Address> addresses;
        Address address;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // An empty result list throws here, which is not an IOException, so it propagates to
            // the general catch in getLocations.
            address = addresses.get(0);
            new StringBuilder("远程获取定位全部为: ").append(address.toString());
            if(address.getAddressLine(0) != null && !address.getAddressLine(0).equals("")){
                localAddress = address.getAddressLine(0);
            }else{
                //获取街
                if(address.getFeatureName() != null && !address.getFeatureName().equals("")){
                    localAddress = address.getLocality();  //市区
                    localAddress += address.getFeatureName(); //街道
                }else{
                    if(address.getMaxAddressLineIndex() < 2){
                        localAddress = address.getAddressLine(1);
                    }else{
                        localAddress = address.getAddressLine(1) + address.getAddressLine(2);
                    }
                }

            }
        } catch (IOException e) {
            localAddress = "";
            e.printStackTrace();
        }
        // Concatenation renders a null part as the text null, which is stripped here; e.g.
        // locality null and feature name "Park Road" give "nullPark Road", returned as "Park
        // Road".
        if(localAddress.contains("null")){
            localAddress = localAddress.replaceAll("null", "");
        }
        return localAddress;
    }

    /**
     * 检查定位权限
     *
     * @return true 已授权。false 未授权
     */
    private boolean checkPermission(Context context, LocationUtils.Permission permission) {
        final String pre = "android.permission.";
        // The enum name is appended to the prefix, e.g. ACCESS_COARSE_LOCATION becomes
        // android.permission.ACCESS_COARSE_LOCATION.
        return context.checkCallingOrSelfPermission(pre + permission.toString())
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 获取当前定位信息(经纬度,文字地址描述)
     */
    @SuppressLint("MissingPermission")
    public Location getLocations(Context context) {
        // Shows toasts, so it needs a thread with a Looper such as the main thread; returns null
        // when no provider is enabled or no fix is cached.
        Location location = null;
        // 检测GPS是否开启
        if (!isOPenGPS(context)) {
            Toast.makeText(context, "未开启定位，无法获取地理位置", Toast.LENGTH_SHORT).show();
            return null;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#####0.0000");//保留4位小数
        // 检查定位权限
        if (!checkPermission(context, Permission.ACCESS_COARSE_LOCATION)) {
            // A missing permission only shows a toast; the lookup still runs, and a resulting
            // SecurityException is caught below, leaving the location null.
            Toast.makeText(context, "定位权限关闭，无法获取地理位置", Toast.LENGTH_SHORT).show();
        }

        try {
            //获取系统定位服务
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE); //设置为粗略精确
            criteria.setAltitudeRequired(false);//不要求海拔
            criteria.setBearingRequired(false);//不要求方位
            criteria.setCostAllowed(true); //允许有花费
            criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗

            //从可用的位置提供器中，匹配以上标准的最佳提供器
            String provider = locationManager.getBestProvider(criteria, true);
            LogUtil.e("wqs","Location Provider is " + provider);
            // 获取经纬度
            location = locationManager.getLastKnownLocation(provider);
            // getLastKnownLocation returns a cached fix without requesting a new one, so it may be
            // null even with providers on; a null provider name throws and is caught below.
            if (location != null) {
                String address = "";
                address = getLocationAddress(context, location);
                if(address.equals("")){
                    address += convertAddress(context, location.getLatitude(), location.getLongitude());
                }
            }
        }catch (SecurityException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
}
