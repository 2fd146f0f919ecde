/*
 * Provides the shared base for a Bluetooth operation. On construction it registers a receiver for
 * adapter state broadcasts and creates a main-thread Handler. When the adapter is fully off or
 * fully on, the receiver records that in mIsBleClosed and calls the subclass hook bluetoothClosed
 * or bluetoothOpened. Subclasses therefore implement those hooks plus the scan logic, and extend
 * stop, which drops everything queued on the main Handler.
 */
package cn.midaza.h5calllibpalmap.ble.engine;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import cn.midaza.h5calllibpalmap.ble.IBleOperation;

/**
 * 蓝牙操作器
 */

public abstract class BaseBleOperation implements IBleOperation {

    public Context mContext = null;

    public BroadcastReceiver mBroadcastReceiver = null;
    public IntentFilter mIntentFilter = null;

    /**
     * The field starts as false, which treats Bluetooth as on until a STATE_OFF broadcast arrives;
     * it is not read from the adapter at construction.
     */
    public Boolean mIsBleClosed = false;
    public Handler mMainHandler = null;

    /**
     * Region filter values are set by subclasses; in BleController, -1 means major or minor was
     * not given.
     */
    public String mRegionUUID = "";

    public int mRegionMajor = -1;
    public int mRegionMinor = -1;

    public boolean mIsStartScan = false;

    /**
     * The receiver hears the system's Bluetooth state broadcasts.
     */
    public BaseBleOperation(Context context) {
        mContext = context;
        mContext.registerReceiver(getBroadcastReceiver(), getIntentFilter());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    private BroadcastReceiver getBroadcastReceiver() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null && intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // Intermediate states such as turning on or off go to the default branch
                        // and change nothing. A missing extra reads as 0 and is ignored the same
                        // way.
                        int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        switch (btState){
                            case BluetoothAdapter.STATE_OFF:
                                mIsBleClosed = true;
                                bluetoothClosed();
                                break;
                            case BluetoothAdapter.STATE_ON:
                                mIsBleClosed = false;
                                bluetoothOpened();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
        return mBroadcastReceiver;
    }

    private IntentFilter getIntentFilter() {
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        return mIntentFilter;
    }

    public abstract void bluetoothClosed();

    public abstract void bluetoothOpened();

    @Override
    public void stop() {
        if (mMainHandler != null) {
            // A null token removes every pending callback and message on this Handler, not only
            // ones posted by this class.
            mMainHandler.removeCallbacksAndMessages(null);
        }
    }
}
