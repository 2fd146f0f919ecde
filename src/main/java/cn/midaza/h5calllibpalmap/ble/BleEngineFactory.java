package cn.midaza.h5calllibpalmap.ble;

import android.content.Context;

import cn.midaza.h5calllibpalmap.ble.engine.BleController;

public class BleEngineFactory {

    /**
     * The scanner for a scan type. The only engine there is scans with BluetoothAdapter's LE scan
     * (BleController), so every type gets it.
     */
    public static IBleOperation makeIBleOperationImpl(Context context, int scanType) {
        return new BleController(context);
    }
}
