package com.iflytek.core_lib;

/**
 * A place the page and the app pass to each other as JSON: latitude, longitude, and a name.
 */
public class LocationBean {
    public String latitude;
    public String longitude;
    public String name;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }
}
