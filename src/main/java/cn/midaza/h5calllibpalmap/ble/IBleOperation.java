package cn.midaza.h5calllibpalmap.ble;

import java.util.List;

/**
 * A beacon scanner: start scanning a region, hear the beacons found about once a second, stop.
 */
public interface IBleOperation {

    interface OnBeaconScanListener {
        /** The beacons of the region heard since the last call. */
        void scanResult(List<BeaconInfo> list);
    }

    void setOnBeaconScanListener(OnBeaconScanListener listener);

    /**
     * Starts scanning the region given as JSON ({"uuid":..,"major":..,"minor":..}); false when it
     * can't (no Bluetooth, unreadable parameter).
     */
    boolean start(String param);

    void stop();
}
