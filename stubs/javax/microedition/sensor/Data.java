/*
 * Stand-in for the phone's JSR-256 accelerometer (no registry serves this API): only what
 * unnamed.AccelerometerSensor calls.
 */
package javax.microedition.sensor;

public final class Data {

    private final ChannelInfo channel;
    private final double value;

    public Data(ChannelInfo channel, double value) {
        this.channel = channel;
        this.value = value;
    }

    public ChannelInfo getChannelInfo() {
        return channel;
    }

    /**
     * Converts here, where JSR-256 throws IllegalStateException unless the channel holds ints.
     */
    public int[] getIntValues() {
        return new int[] { (int) value };
    }

    public double[] getDoubleValues() {
        return new double[] { value };
    }
}
