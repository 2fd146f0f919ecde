/*
 * Represents one beacon advertisement decoded from a scan, made of region UUID, major, minor,
 * calibrated power, received signal strength, device name and MAC address. Identity for equals and
 * hashCode is UUID, major and minor only. getDistance turns the ratio of rssi to measuredPower
 * into an estimated distance, and the object can be sent through a Parcel.
 */
package cn.midaza.h5calllibpalmap.ble.engine;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Beacon类
 */
public class Beacon implements Parcelable {

    public final String proximityUUID;
    public final String name;
    public final String macAddress;
    public final int major;
    public final int minor;
    public final int measuredPower;
    public final int rssi;

    public Beacon(String proximityUUID, String name, String macAddress, int major, int minor,
                  int measuredPower, int rssi) {

        // Normalization happens only in this constructor; the Parcel constructor restores the
        // string as it was written.
        this.proximityUUID = BeaconUtils.normalizeProximityUUID(proximityUUID);
        this.name = name;
        this.macAddress = macAddress;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // This is an exact class match, so a subclass instance never equals a Beacon even when its
        // identity is the same.
        if (o != null && Beacon.class == o.getClass()) {
            Beacon other = (Beacon) o;
            if (this.major != other.major) {
                return false;
            }
            if (this.minor != other.minor) {
                return false;
            }
            // name, macAddress, measuredPower and rssi are ignored, so two readings of one beacon
            // compare equal.
            return this.proximityUUID.equals(other.proximityUUID);
        }

        return false;
    }

    @Override
    public int hashCode() {

        int result = this.proximityUUID.hashCode();
        result = 31 * result + this.major;
        result = 31 * result + this.minor;
        return result;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Beacon [proximityUUID=");
        sb.append(proximityUUID);
        sb.append(", name=");
        sb.append(name);
        sb.append(", macAddress=");
        sb.append(macAddress);
        sb.append(", major=");
        sb.append(major);
        sb.append(", minor=");
        sb.append(minor);
        sb.append(", measuredPower=");
        sb.append(measuredPower);
        sb.append(", rssi=");
        sb.append(rssi);
        sb.append("]");
        return sb.toString();
    }

    public double getDistance(){
        // An rssi of 0 is treated as no reading and yields -1.0 instead of a distance.
        if(rssi==0){
            return -1.0;
        }else{
            // Both values are normally negative dBm, so the ratio is positive and is below 1 when
            // the signal is stronger than the calibration value. For example, rssi -30 with
            // measuredPower -60 gives 0.5, and 0.5^10 is about 0.00098, which is returned
            // unrounded.
            double pow=(double)rssi*1.0/(double)measuredPower;
            if(pow<1.0){
                return Math.pow(pow,10.0);
            }else{
                // For example, rssi -59 with measuredPower -59 gives ratio 1.0, so 0.89976 + 0.111
                // = 1.01076, which is formatted as "1.01" and parsed back as 1.01.
                double distance=0.89976*Math.pow(pow,7.7095)+0.111;
                // US symbols keep a dot as the decimal separator, so Double.valueOf can parse the
                // text whatever the default locale.
                DecimalFormat dFormat=new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
                return Double.valueOf(dFormat.format(distance));
            }
        }
    }

    public String getProximityUUID() {

        return proximityUUID;
    }

    public String getName() {

        return name;
    }

    public String getMacAddress() {

        return macAddress;
    }

    public int getMajor() {

        return major;
    }

    public int getMinor() {

        return minor;
    }

    public int getMeasuredPower() {

        return measuredPower;
    }

    public int getRssi() {

        return rssi;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // This field order must match the reads in the private Parcel constructor exactly.
        out.writeString(this.proximityUUID);
        out.writeString(this.name);
        out.writeString(this.macAddress);
        out.writeInt(this.major);
        out.writeInt(this.minor);
        out.writeInt(this.measuredPower);
        out.writeInt(this.rssi);
    }

    private Beacon(Parcel in) {

        this.proximityUUID = in.readString();
        this.name = in.readString();
        this.macAddress = in.readString();
        this.major = in.readInt();
        this.minor = in.readInt();
        this.measuredPower = in.readInt();
        this.rssi = in.readInt();
    }

    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {

        public Beacon createFromParcel(Parcel source) {

            return new Beacon(source);
        }

        public Beacon[] newArray(int size) {

            return new Beacon[size];
        }
    };

}
