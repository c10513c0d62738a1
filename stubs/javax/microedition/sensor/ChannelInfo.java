/*
 * Stand-in for the phone's JSR-256 accelerometer (no registry serves this API): only what
 * unnamed.AccelerometerSensor calls.
 */
package javax.microedition.sensor;

public final class ChannelInfo {

    private final String name;

    ChannelInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Samples are doubles (TYPE_DOUBLE).
     */
    public int getDataType() {
        return 1;
    }

    public int getScale() {
        return 0;
    }

    public Unit getUnit() {
        return new Unit();
    }

    public float getAccuracy() {
        return 0.01f;
    }

    /**
     * One fixed range here; the real class reports the device's own ranges.
     */
    public MeasurementRange[] getMeasurementRanges() {
        return new MeasurementRange[] { new MeasurementRange(-4000, 4000, 1) };
    }
}
