/*
 * Stand-in for the phone's JSR-256 accelerometer (no registry serves this API): only what
 * unnamed.AccelerometerSensor calls.
 */
package javax.microedition.sensor;

public final class Unit {

    /**
     * Samples are in thousandths of g.
     */
    public String toString() {
        return "mg";
    }
}
