/*
 * Opens an acceleration sensor through the JSR-256 sensor API and passes each batch of three-axis
 * readings to a SensorSmoother. The constructor lists the acceleration sensors, prints their
 * details, channels and ranges to standard output, and adds status lines to the inherited pending
 * list. It then records the channel names and data type, opens the last sensor's URL and registers
 * itself as the data listener. dataReceived sorts incoming channel data into x, y and z slots and
 * hands them, with the current time, to the smoother, while execute starts a separate thread that
 * keeps resetting the backlight.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.io.Connector;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

final class AccelerometerSensor extends Processor implements Runnable, DataListener {
    /**
     * 0 for double, 1 for int, 2 for object, and only 1 makes readValue read ints. Each channel
     * overwrites it, so the last channel's type is used for all three.
     */
    private byte dataType;
    private final SensorSmoother listener;
    /**
     * The fixed default is kept only when no sensor is found; otherwise each loop pass replaces
     * it, so the last sensor listed is the one opened.
     */
    private String sensorUrl;
    private SensorConnection connection;
    /**
     * Kept between callbacks, so an axis missing from a batch is reported with its previous
     * reading; it starts at 0.
     */
    private float[] values;
    private String[] channelNames;
    private Thread thread;
    private boolean running;

    AccelerometerSensor(SensorSmoother listener) throws ConfigException {
        this.dataType = 0;
        this.sensorUrl = "sensor:acceleration;contextType=device;model=ACCM01";
        this.values = new float[3];
        this.channelNames = new String[3];
        this.running = false;
        this.listener = listener;
        try {
            SensorInfo[] sensors = SensorManager.findSensors("acceleration", null);
            pending.addElement("#Sensors=" + sensors.length);
            for (int i = 0; i < sensors.length; i++) {
                SensorInfo info = sensors[i];
                System.out.println("getDescription: " + info.getDescription());
                System.out.println("isAvailable: " + info.isAvailable());
                System.out.println("isAvailabilityPushSupported: " + info.isAvailabilityPushSupported());
                System.out.println("isConditionPushSupported: " + info.isConditionPushSupported());
                System.out.println("getConnectionType: " + info.getConnectionType());
                System.out.println("getContextType: " + info.getContextType());
                System.out.println("getMaxBufferSize: " + info.getMaxBufferSize());
                System.out.println("getModel: " + info.getModel());
                System.out.println("getQuantity: " + info.getQuantity());
                sensorUrl = info.getUrl();
                System.out.println("getUrl: " + sensorUrl);
                pending.addElement("URL=" + sensorUrl);
                System.out.println("Properties:");
                String[] props = info.getPropertyNames();
                for (int j = 0; j < props.length; j++) {
                    System.out.println("  " + props[j] + ": " + info.getProperty(props[j]));
                }
                ChannelInfo[] channels = info.getChannelInfos();
                // Exactly three channels are required because values and channelNames have three
                // slots; any other count aborts construction.
                if (channels.length != 3) {
                    System.out.println("Should support 3 channels but reports " + channels.length);
                    throw new ConfigException();
                }
                System.out.println("Channels:");
                for (int j = 0; j < channels.length; j++) {
                    ChannelInfo ch = channels[j];
                    channelNames[j] = ch.getName();
                    System.out.println("  getName: " + channelNames[j]);
                    // Sensor type codes 1, 2 and 4 map to 0, 1 and 2; any other code leaves
                    // dataType unchanged.
                    switch (ch.getDataType()) {
                        case 1: dataType = 0; System.out.println("  Data type: TYPE_DOUBLE"); break;
                        case 2: dataType = 1; System.out.println("  Data type: TYPE_INT"); break;
                        case 4: dataType = 2; System.out.println("  Data type: TYPE_OBJECT"); break;
                    }
                    System.out.println("  getScale: " + ch.getScale());
                    System.out.println("  getUnit: " + ch.getUnit().toString());
                    System.out.println("  getAccuracy: " + ch.getAccuracy());
                    MeasurementRange[] ranges = ch.getMeasurementRanges();
                    System.out.println("  Measurement range:");
                    for (int k = 0; k < ranges.length; k++) {
                        MeasurementRange range = ranges[k];
                        System.out.println("    getSmallestValue:" + range.getSmallestValue());
                        System.out.println("    getLargestValue: " + range.getLargestValue());
                        System.out.println("    getResolution: " + range.getResolution());
                    }
                }
            }
            // A failure here only records the exception message in pending, so construction still
            // succeeds but no listener is registered and no readings arrive.
            try {
                connection = (SensorConnection) Connector.open(sensorUrl);
                // Buffer size 1 asks for one value per channel in each callback, which matches
                // readValue reading index 0 only.
                connection.setDataListener(this, 1);
            } catch (Exception e) {
                pending.addElement(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from discovery are printed and replaced by a new ConfigException, so the
            // caller gets no message or cause.
            throw new ConfigException();
        }
    }

    final void execute() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Sets light 0 to level 100 every five seconds until the thread is interrupted; any other
     * exception also ends the loop silently.
     */
    public final void run() {
        try {
            while (true) {
                DeviceControl.setLights(0, 100);
                Thread.sleep(5000L);
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Reads only the first buffered value: int data is widened to float, and any other type is
     * read as double and narrowed.
     */
    private float readValue(Data data) {
        if (dataType == 1) {
            return data.getIntValues()[0];
        }
        return (float) data.getDoubleValues()[0];
    }

    /**
     * Channels are matched by the names saved in the constructor, and unknown names are skipped.
     * The smoother is called once per callback even when nothing matched; for example, a batch
     * holding only the second channel changes values[1] and resends the old x and z. The timestamp
     * is the callback time, not the sensor's.
     */
    public final void dataReceived(SensorConnection conn, Data[] dataArray, boolean isData) {
        for (int i = 0; i < dataArray.length; i++) {
            if (dataArray[i].getChannelInfo().getName().equals(channelNames[0])) {
                values[0] = readValue(dataArray[i]);
            } else if (dataArray[i].getChannelInfo().getName().equals(channelNames[1])) {
                values[1] = readValue(dataArray[i]);
            } else if (dataArray[i].getChannelInfo().getName().equals(channelNames[2])) {
                values[2] = readValue(dataArray[i]);
            }
        }
        listener.update(values[0], values[1], values[2], System.currentTimeMillis());
    }
}
