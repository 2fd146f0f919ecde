/*
 * Registers one listener for the accelerometer, gyroscope and magnetometer and folds their
 * readings into one shared SensorInfo that is reported to a SensorChangeListener. Accelerometer
 * readings are reported as they arrive, gyroscope rates are integrated over time into running
 * angles in degrees, and magnetometer readings are only stored. If 200 ms or more have passed
 * since the last heading, any event also computes a new heading from the stored acceleration and
 * magnetic vectors. Set a listener before starting any sensor, because events that arrive while it
 * is null are dropped without updating any state.
 */
package cn.midaza.h5calllibpalmap.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DeviceSensor implements SensorEventListener {
    public static final String TAG = "DeviceSensor";
    /**
     * Converts sensor event timestamps, which are in nanoseconds, to seconds.
     */
    public static final float NS2S = 1.0f / 1000000000.0f;

    public SensorManager mSensorManager = null;
    public Sensor mAccelerometerSensor = null;
    public Sensor mGyroscopeSensor = null;
    public Sensor mMagneticSensor = null;
    public SensorChangeListener mListener = null;
    /**
     * Timestamp of the previous gyroscope event; zero means there was none, so the first gyroscope
     * reading only sets this value.
     */
    public long mTimestamp = 0;
    /**
     * Integrated rotation around x, y and z in radians, summed over every gyroscope event.
     */
    public float mAngle[] = new float[3];
    /**
     * Created by the first event and reused until stopAll, so the listener gets the same object
     * each time with its fields overwritten in place.
     */
    public SensorInfo mSensorInfo = null;
    /**
     * Wall-clock milliseconds of the last heading computation; starting at zero makes the first
     * event compute one at once.
     */
    public long mLastTimeStamp = 0;

    public interface SensorChangeListener {
        void onSensorChange(SensorInfo sensorInfo);
        void onOrientationChange(double direction);
    }


    public DeviceSensor(Context context) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
    }

    public void setSensorChangeListener(SensorChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Builds a rotation matrix from the last stored gravity and magnetic vectors, takes the
     * azimuth from getOrientation and converts it from radians to degrees, about -180 to 180. When
     * getRotationMatrix reports false, the vectors could not form a matrix and no heading is sent.
     */
    private void calculateOrientation() {
        if (mSensorInfo == null)
            return;
        float[] values = new float[3];
        float[] R = new float[9];
        float[] I = null;
        float[] mGravity = new float[] {
                mSensorInfo.acce_x,
                mSensorInfo.acce_y,
                mSensorInfo.acce_z
        };
        float[] mGeomagnetic = new float[] {
                mSensorInfo.magn_x,
                mSensorInfo.magn_y,
                mSensorInfo.magn_z
        };
        if (!SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic))
            return;
        SensorManager.getOrientation(R, values);
        if (mListener != null)
            mListener.onOrientationChange(Math.toDegrees(values[0]));
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Without a listener the event is ignored entirely, including the gyroscope timestamp and
        // the heading throttle.
        if (mListener == null)
            return;

        if (mSensorInfo == null)
            mSensorInfo = new SensorInfo();

        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                //加速度传感器
                mSensorInfo.acce_x = sensorEvent.values[0];
                mSensorInfo.acce_y = sensorEvent.values[1];
                mSensorInfo.acce_z = sensorEvent.values[2];
                //三轴加速计一旦发生了变化该方法会被回调
                mListener.onSensorChange(mSensorInfo);
                break;
            case Sensor.TYPE_GYROSCOPE:
                //陀螺仪
                if (mTimestamp != 0) {
                    // Example: events 20,000,000 ns apart give dT = 0.02 s, and a rate of 1.5
                    // rad/s around x then adds 0.03 rad, about 1.72 degrees, to the x angle.
                    final float dT = (sensorEvent.timestamp - mTimestamp) * NS2S;
                    mAngle[0] += sensorEvent.values[0] * dT;
                    mAngle[1] += sensorEvent.values[1] * dT;
                    mAngle[2] += sensorEvent.values[2] * dT;
                    mSensorInfo.gyro_x = (float) Math.toDegrees(mAngle[0]);
                    mSensorInfo.gyro_y = (float) Math.toDegrees(mAngle[1]);
                    mSensorInfo.gyro_z = (float) Math.toDegrees(mAngle[2]);
                    mListener.onSensorChange(mSensorInfo);
                }
                mTimestamp = sensorEvent.timestamp;
                break;
            // Magnetic readings cause no onSensorChange call; they only feed calculateOrientation.
            case Sensor.TYPE_MAGNETIC_FIELD:
                //磁场传感器
                mSensorInfo.magn_x = sensorEvent.values[0];
                mSensorInfo.magn_y = sensorEvent.values[1];
                mSensorInfo.magn_z = sensorEvent.values[2];
                break;
            default:

                break;
        }


        // Runs for every event type, so the heading updates at most about every 200 ms whichever
        // sensor fires; Math.abs lets a clock set back by 200 ms or more still pass.
        if (Math.abs(System.currentTimeMillis() - mLastTimeStamp) >= 200) {
            calculateOrientation();
            mLastTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * Registers this listener for all three sensors at the UI delay rate; each start method looks
     * up its sensor once and keeps it.
     */
    public void startAll() {
        startAccelerometer();
        startGyroscope();
        startMagnetic();
    }

    public void startAccelerometer() {
        if (mAccelerometerSensor == null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        mSensorManager.registerListener(this,
                mAccelerometerSensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    public void startGyroscope(){
        if (mGyroscopeSensor == null) {
            mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }

        mSensorManager.registerListener(this,
                mGyroscopeSensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    public void startMagnetic(){
        if (mMagneticSensor == null) {
            mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        mSensorManager.registerListener(this,
                mMagneticSensor,
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stopAll() {
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);

        // The next event creates a fresh SensorInfo. mAngle is not reset, so gyroscope angles
        // keep accumulating across a stop and start; the time stopped is not integrated.
        mSensorInfo = null;
        mTimestamp = 0;
    }

    /**
     * Unregisters only this sensor; one that was never started still has a null field and is
     * skipped.
     */
    public void stopAccelerometer() {
        if ((mSensorManager != null) && (mAccelerometerSensor != null)) {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
        }
    }

    public void stopGyroscope(){
        if ((mSensorManager != null) && (mGyroscopeSensor != null)) {
            mSensorManager.unregisterListener(this, mGyroscopeSensor);
        }
    }

    public void stopMagnetic() {
        if ((mSensorManager != null) && (mMagneticSensor != null)) {
            mSensorManager.unregisterListener(this, mMagneticSensor);
        }
    }
}
