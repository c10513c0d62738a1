/*
 * Stand-in for the phone's JSR-256 accelerometer (no registry serves this API): only what
 * unnamed.AccelerometerSensor calls.
 */
package javax.microedition.sensor;

public interface DataListener {

    void dataReceived(SensorConnection connection, Data[] data, boolean isDataLost);
}
