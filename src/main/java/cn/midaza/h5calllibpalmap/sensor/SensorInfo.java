package cn.midaza.h5calllibpalmap.sensor;

/**
 * The latest readings of the device's sensors: accelerometer (m/s²), magnetometer (µT) and the
 * angles integrated from the gyroscope (degrees).
 */
public class SensorInfo {
    public float acce_x;
    public float acce_y;
    public float acce_z;
    public float magn_x;
    public float magn_y;
    public float magn_z;
    public float gyro_x;
    public float gyro_y;
    public float gyro_z;

    /** The readings as a JSON object, handed to the page as it is. */
    @Override
    public String toString() {
        return "{\"acce_x\":" + acce_x + ",\"acce_y\":" + acce_y + ",\"acce_z\":" + acce_z
                + ",\"magn_x\":" + magn_x + ",\"magn_y\":" + magn_y + ",\"magn_z\":" + magn_z
                + ",\"gyro_x\":" + gyro_x + ",\"gyro_y\":" + gyro_y + ",\"gyro_z\":" + gyro_z + "}";
    }
}
