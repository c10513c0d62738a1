/*
 * Stand-in for the phone's JSR-256 accelerometer (no registry serves this API): only what
 * unnamed.AccelerometerSensor calls.
 */
package javax.microedition.sensor;

public final class SensorManager {

    private SensorManager() {
    }

    /**
     * The phone has one three-channel accelerometer.
     */
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        // contextType is ignored here, where JSR-256 matches it and takes null as any context.
        if (!"acceleration".equals(quantity)) {
            return new SensorInfo[0];
        }
        return new SensorInfo[] { new SensorInfo() };
    }
}
