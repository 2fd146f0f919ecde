/*
 * Finds the device's current location once per request and hands it to a callback, first trying
 * the provider's last known fix, then registering for updates while an AsyncTask polls the last
 * known fix every two seconds. The static mCallback is the hand-off point: requestLocation stores
 * it, and updateLocation delivers one result code and then clears it, so only the first of the
 * listener and the poller reaches the caller. The volatile isStopThread flag is shared between the
 * main thread and the poller and ends polling. The GPS status listener only logs fix and satellite
 * events.
 */
package com.dramevan.hlmodule.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dramevan.hlmodule.view.XDialog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MyLocationManager {
    public final String TAG = "MyLocationManager";
    public Context mContext;
    /**
     * Static, so every instance shares it; it holds at most one pending request and is set to null
     * after a single delivery.
     */
    public static LocationCallBack mCallback;
    public LocationManager locationManager;
    public String currentProvider;
    public Criteria criteria;
    /**
     * Used as the poller's retry limit: retryTimes is checked before it is incremented, so the
     * poller reads up to 12 times with 11 two-second sleeps, about 22 seconds.
     */
    public static final int MININSTANCE = 10;
    /**
     * Milliseconds; requestLocation multiplies it by 60 and so asks for updates at most once a
     * minute.
     */
    public static final int MINTIME = 1000;
    public Location lastLocation = null;
    public static int LOCATION_PERMISSION_REQUEST = 10001;
    /**
     * Written on the main thread and read in the background loop, hence volatile; true ends
     * polling and suppresses the poller's callback.
     */
    public volatile boolean isStopThread = false;


    public MyLocationManager(Context context) {
        mContext = context;
        isStopThread = false;
        initLocation();
    }

    /**
     * Coarse, low-power criteria; getBestProvider chooses among enabled providers using these.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        //使用省电模式
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    @SuppressLint("MissingPermission")
    private void initLocation() {
        // Without fine or coarse permission nothing is set up and locationManager stays null;
        // requestLocation calls this again once permission exists.
        if (!isLocationAble(mContext)) {
            return;
        }
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        criteria = getCriteria();
        // Passing true limits the choice to enabled providers, so the result is null when none
        // qualifies, and GPS is then used by name.
        currentProvider = locationManager.getBestProvider(criteria, true);
        if (currentProvider == null) {
            currentProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER).getName();
        }
        Log.i(TAG, "provider =" + currentProvider);
        locationManager.addGpsStatusListener(gpsListener);
    }

    public static boolean isLocationAble(Context context) {
        // Either permission is enough, so coarse alone passes.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startThread() {
        new AsyncTask<Object, Object, Location>() {
            public int retryTimes = 0;
            public boolean needCallback = true;

            @Override
            public Location doInBackground(Object[] params) {
                // Each pass re-picks the provider, GPS when it is enabled and network otherwise,
                // so GPS turned on in settings is used on the next pass.
                while (!isStopThread) {
                    boolean flag = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                    if (!flag) {
                        currentProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER).getName();
                    } else {
                        currentProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER).getName();
                    }
                    Log.d(TAG, " startThread currentProvider=" + currentProvider);

                    Location location = getLocation();
                    // If stopLocationRequest or a delivered result ended the loop during the read,
                    // the task finishes without calling back, so the caller is not told twice.
                    if (isStopThread) {
                        needCallback = false;
                        break;
                    }
                    if (location != null) {
                        // Stops further polling before the result is delivered on the main thread.
                        isStopThread = true;
                        Log.d("Location", "Latitude: " + location.getLatitude() + ","
                                + "location: " + location.getLongitude());
                        return location;
                    }
                    if (retryTimes > MININSTANCE) {
                        return null;
                    }
                    retryTimes++;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Log.e("Location", e.getMessage());
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Location location) {
                // A null result here means the retries ran out, which updateLocation reports as
                // -2.
                if (needCallback) {
                    updateLocation(location);
                }
            }
        }.execute(new Object[]{null});
    }

    /**
     * Always records the result, even when no callback is waiting; a later delivery from the
     * listener or poller then only refreshes lastLocation.
     */
    private void updateLocation(Location location) {
        lastLocation = location;
        if (location != null) {
            Log.d(TAG, "Location=" + location.toString());
        } else {
            Log.d(TAG, "定位失败=============");
        }

        if (mCallback != null) {
            if (location == null) {
                mCallback.onCurrentLocation(-2, null);
            } else {
                mCallback.onCurrentLocation(1, location);
            }
            // The callback chooses between one-shot use, which unregisters the listeners and stops
            // polling, and keeping updates running.
            if (mCallback.isStopLocation()) {
                isStopThread = true;
                stopLocationRequest();
            }
            mCallback = null;
        }
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        if (!isLocationAble(mContext)) {
            return null;
        }
        // Returns only a cached fix and never waits; null means the provider has none yet.
        return locationManager.getLastKnownLocation(currentProvider);
    }

    public Address getLocationAddress(double latitude, double longitude) {
        Geocoder gc = new Geocoder(mContext, Locale.getDefault());

        // Inputs are taken as degrees scaled by a million, e.g. 31230000 becomes 31.23; only the
        // first geocoder match is returned, and no match or an IOException gives null.
        double l = longitude / 1e6;
        double la = latitude / 1e6;
        try {
            List<Address> locationList = gc.getFromLocation(la, l, 1);

            if (locationList != null && locationList.size() > 0) {
                return locationList.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 取地理位置
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(final LocationCallBack callback) {
        if (!isLocationAble(mContext)) {
            if (callback != null) {
                callback.onCurrentLocation(-1, null);
            }
            return;
        }
        if (locationManager == null) {
            initLocation();
        }
        boolean isOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 判断定位服务是否开启
        if (!isOpen) {
            // GPS being off counts as location off even when the network provider is on; the
            // dialog lets the user cancel or open the system location settings.
            XDialog.showSelectDialogCustomButtonName(mContext, "温馨提示",
                    "获取位置功能未开启，是否前往开启？", "取消", "去开启", new XDialog.DialogClickListener() {
                        @Override
                        public void cancel() {
                            if (callback != null) {
                                callback.onCurrentLocation(-1, null);
                            }
                        }

                        @Override
                        public void confirm() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Required when mContext is not an Activity, since starting an
                            // activity from another context needs a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            mCallback = callback;
                            isStopThread = false;
                            // Polling runs while the settings screen is shown, so a fix obtained
                            // after the user enables location is delivered without a new request.
                            startThread();
                        }
                    }
            );
            return;
        }

        // Re-picked on every request because providers may have been toggled since construction.
        currentProvider = locationManager.getBestProvider(criteria, true);
        if (currentProvider == null) {
            currentProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER).getName();
        }
        mCallback = callback;
        try {
            lastLocation = getLocation();
            if (lastLocation != null) {
                // A cached fix is delivered at once and no updates are registered.
                updateLocation(lastLocation);
            } else {
                // The listener and the poller race for the first fix; whichever calls
                // updateLocation first clears mCallback.
                locationManager.requestLocationUpdates(currentProvider, MINTIME * 60, 0, locationListener);
                isStopThread = false;
                startThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also ends the polling loop; any exception here is printed and not rethrown.
     */
    public void stopLocationRequest() {
        try {
            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(gpsListener);
            isStopThread = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GpsStatus gpsstatus;
    public final LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged+" + currentProvider);
            updateLocation(location);
        }

        public void onProviderDisabled(String provider) {
            Log.v(TAG, "onProviderDisabled provider=" + provider);
            // Swaps to the other provider for later reads in getLocation; the poller overrides
            // this choice on its next pass.
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
                currentProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER).getName();
            } else {
                currentProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER).getName();
            }
        }

        public void onProviderEnabled(String provider) {
            Log.v(TAG, "onProviderEnabled provider=" + provider);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

            Log.v(TAG, "onStatusChanged");
        }
    };

    ////////////////////////// 定位监听器开始 /////////////////////////////

    private class GpsListener implements GpsStatus.Listener {

        @SuppressLint("MissingPermission")
        @Override
        public void onGpsStatusChanged(int event) {
            if (!isLocationAble(mContext)) {
                return;
            }
            // Refreshes the shared snapshot on every event before satellites are read from it.
            gpsstatus = locationManager.getGpsStatus(null);
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.d("Location", "GPS_EVENT_FIRST_FIX");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.d("Location", "GPS_EVENT_SATELLITE_STATUS");
                    // The satellite collection is only iterable, so the count comes from walking
                    // it.
                    Iterator<GpsSatellite> iters = gpsstatus.getSatellites().iterator();
                    int count = 0;
                    while (iters.hasNext()) {
                        iters.next();
                        count++;
                    }
                    Log.d("Location", "Satellite Count:" + count);
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.d("Location", "GPS_EVENT_STARTED");

                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.d("Location", "GPS_EVENT_STOPPED");
                    break;
            }
        }
    }

    public GpsListener gpsListener = new GpsListener();

    ////////////////////////// 定位监听器结束/////////////////////////////


    public interface LocationCallBack {
        /**
         * code is 1 with a location, -1 when permission is missing or the user cancels the dialog,
         * -2 when nothing was found; location is null unless code is 1.
         */
        void onCurrentLocation(int code, Location location);

        //是否需要自动停止定位
        boolean isStopLocation();
    }
}
