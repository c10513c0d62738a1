/*
 * Stand-in for the phone's JSR-256 accelerometer (no registry serves this API): only what
 * unnamed.AccelerometerSensor calls.
 */
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {

    void setDataListener(DataListener listener, int bufferSize);
}
