/*
 * Stand-in for the phone's JSR-256 accelerometer (no registry serves this API): only what
 * unnamed.AccelerometerSensor calls.
 */
package javax.microedition.sensor;

public final class SensorInfo {

    private final ChannelInfo[] channels = { new ChannelInfo("axis_x"), new ChannelInfo("axis_y"),
            new ChannelInfo("axis_z") };

    public String getDescription() {
        return "Accelerometer";
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isAvailabilityPushSupported() {
        return false;
    }

    public boolean isConditionPushSupported() {
        return false;
    }

    public int getConnectionType() {
        return 1;
    }

    public String getContextType() {
        return "device";
    }

    public int getMaxBufferSize() {
        return 1;
    }

    public String getModel() {
        return "ACCM01";
    }

    public String getQuantity() {
        return "acceleration";
    }

    public String getUrl() {
        return "sensor:acceleration;contextType=device;model=ACCM01";
    }

    public String[] getPropertyNames() {
        return new String[0];
    }

    public Object getProperty(String name) {
        // Null for any name here, where JSR-256 throws IllegalArgumentException for a property the
        // sensor lacks.
        return null;
    }

    public ChannelInfo[] getChannelInfos() {
        return channels;
    }
}
