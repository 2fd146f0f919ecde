/*
 * Runs a Bluetooth LE scan for one beacon region and reports the results about once a second.
 * start parses a JSON region parameter and scans with a callback that collects beacons whose UUID
 * matches and whose estimated distance is at most 10. Each tick posts to the main thread, hands
 * the collected list to the listener unless Bluetooth is off, then clears the list and schedules
 * the next tick. stop ends both the scan and the tick loop.
 */
package cn.midaza.h5calllibpalmap.ble.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.midaza.h5calllibpalmap.ble.BeaconInfo;
import cn.midaza.h5calllibpalmap.ble.IBleOperation;

import java.lang.ref.WeakReference;
import java.util.Vector;

import org.json.JSONObject;

public class BleController extends BaseBleOperation {

    private static class LoadBeaconHandler extends Handler {

        /**
         * The controller is held weakly so pending tick messages do not keep it alive, and once it
         * is collected the loop ends.
         */
        public WeakReference<BleController> ref;

        private LoadBeaconHandler(BleController bleController) {
            ref = new WeakReference<BleController>(bleController);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (ref != null && ref.get() != null) {
                    final BleController bleController = ref.get();
                    bleController.mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!bleController.mIsBleClosed) {
                                // The listener receives the live vector, which is cleared right
                                // after the call returns, so it must copy any entries it keeps.
                                bleController.mListener.scanResult(bleController.beacons);
                            }
                            bleController.beacons.clear();
                            // Rescheduling from inside the tick keeps the loop going until stop
                            // removes the pending messages.
                            bleController.delayedLoadBeacon(1000);
                        }
                    });
                }
            }
        }
    }

    public IBleOperation.OnBeaconScanListener mListener;

    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothAdapter.LeScanCallback mLeScanCallback;
    public LoadBeaconHandler mLoadBeaconHandler = null;

    /**
     * Vector synchronizes each call, which matters because scan callbacks add to it while the tick
     * clears it on the main looper.
     */
    public Vector<BeaconInfo> beacons = new Vector<BeaconInfo>();

    public boolean mIsStarted = false;

    public BleController(Context context) {
        super(context);
        mLoadBeaconHandler = new LoadBeaconHandler(this);
    }

    private void delayedLoadBeacon(long delay) {
        if (mLoadBeaconHandler == null) {
            mLoadBeaconHandler = new LoadBeaconHandler(this);
        }
        mLoadBeaconHandler.sendEmptyMessageDelayed(1, delay);
    }

    @Override
    public void bluetoothClosed() {
        if (mIsStarted && mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    public void bluetoothOpened() {
        // The hooks only act while a scan is started, so a state change after stop does not
        // restart scanning.
        if (mIsStarted && mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    public void setOnBeaconScanListener(OnBeaconScanListener listener) {
        mListener = listener;
    }

    /**
     * 解析区域参数(uuid/major/minor),开始扫描设备
     */
    @Override
    public boolean start(String param) {
        try {
            // Resetting first means repeated start calls do not stack scans or tick loops.
            stop();
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mBluetoothAdapter == null) {
                return false;
            }
            // A malformed param throws here, and the catch makes start return false.
            JSONObject json = new JSONObject(param);
            mRegionUUID = json.optString("uuid");
            if(TextUtils.isEmpty(mRegionUUID)){
                mRegionUUID="FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
            }
            mRegionMajor = json.optInt("major", -1);
            mRegionMinor = json.optInt("minor", -1);
            // The callback is created once and reused, so stopLeScan gets the same instance that
            // startLeScan was given.
            if (mLeScanCallback == null) {
                mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        Beacon beacon = BeaconUtils.beaconFromLeScan(device, rssi, scanRecord);
                        if (beacon == null) {
                            return;
                        }
                        // Matching is by UUID only and ignores case; the stored region major and
                        // minor are not used here.
                        if (beacon.getProximityUUID() != null && beacon.getProximityUUID().equalsIgnoreCase(mRegionUUID)) {
                            // Readings estimated beyond 10 are dropped, while an rssi of 0 gives
                            // -1 and is kept.
                            if (beacon.getDistance() > 10) {
                                return;
                            }
                            BeaconInfo mBeacon = new BeaconInfo();
                            mBeacon.minor = beacon.getMinor();
                            mBeacon.major = beacon.getMajor();
                            mBeacon.uuid = beacon.getProximityUUID();
                            mBeacon.rssi = beacon.getRssi();
                            mBeacon.accuracy = (float) beacon.getDistance();
                            beacons.add(mBeacon);
                        }

                    }
                };
            }
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mIsStarted = true;
            mIsStartScan = true;
            delayedLoadBeacon(1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
        // Clearing this first means a later STATE_ON broadcast will not restart scanning.
        mIsStarted = false;
        super.stop();
        //停止更新循环
        if (mLoadBeaconHandler != null) {
            // Both queues need clearing: super.stop drops a tick already posted to the main
            // thread, and this line drops one still waiting on the loop handler.
            mLoadBeaconHandler.removeCallbacksAndMessages(null);
        }
        if (mBluetoothAdapter != null && mLeScanCallback != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Dropping the adapter makes the next start fetch the default adapter again.
        mBluetoothAdapter = null;
        beacons.clear();
        mIsStartScan = false;
    }

}
