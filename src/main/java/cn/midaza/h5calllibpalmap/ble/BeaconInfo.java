/*
 * Holds one beacon sighting as the region identity (uuid, major, minor) plus signal strength and
 * estimated distance, in a form that can travel through an Android Parcel and print as a JSON-like
 * string.
 */
package cn.midaza.h5calllibpalmap.ble;

import android.os.Parcel;
import android.os.Parcelable;

public class BeaconInfo implements Parcelable {

    public int	minor;
    public int	rssi;
    public int major;
    public float accuracy;
    public String uuid;

    public BeaconInfo(){
    }

    @Override
    public boolean equals(Object o){
        if(o instanceof BeaconInfo){
            // Only the identity triple is compared, so two readings of one beacon at, say, -60 and
            // -75 dBm are equal.
            return this.uuid.equals(((BeaconInfo) o).uuid) && (this.major == ((BeaconInfo) o).major) && this.minor == ((BeaconInfo) o).minor;
        }
        return false;
    }

    @Override
    public int hashCode(){
        // A null uuid hashes as 0, then major and minor are folded in with the usual 31
        // multiplier, using the same fields as equals.
        int result = uuid == null ? 0 : uuid.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        // The result is a JSON object of the four numeric fields; uuid is not written.
        sb.append("{");
        sb.append("\"minor\":");
        sb.append(String.valueOf(this.minor));
        sb.append(",");
        sb.append("\"rssi\":");
        sb.append(String.valueOf(this.rssi));
        sb.append(",");
        sb.append("\"major\":");
        sb.append(String.valueOf(this.major));
        sb.append(",");
        sb.append("\"accuracy\":");
        sb.append(String.valueOf(this.accuracy));
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly: uuid, minor,
        // major, rssi, accuracy.
        dest.writeString(uuid);
        dest.writeInt(minor);
        dest.writeInt(major);
        dest.writeInt(rssi);
        dest.writeFloat(accuracy);
    }

    public BeaconInfo(Parcel p) {
        uuid = p.readString();
        minor = p.readInt();
        major = p.readInt();
        rssi = p.readInt();
        accuracy = p.readFloat();
    }

    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
        @Override
        public BeaconInfo createFromParcel(Parcel p) {
            return new BeaconInfo(p);
        }

        @Override
        public BeaconInfo[] newArray(int size) {
            return new BeaconInfo[size];
        }
    };
}
