/*
 * Stand-in for the wheel sensor (a device): a plain program on BlueCove's emulated Bluetooth stack.
 * It is discoverable, registers a serial-port service (UUID 0x1101) and answers the sensor
 * protocol, computing each answer from the speed it is given and its real wheel size.
 * Settings (system properties): sensor.speed (km/h, default 20), sensor.wheel (real wheel
 * circumference in mm, default 1950), sensor.battery (mV, default 4000), sensor.gears (default
 * 27), sensor.crank (crank length in mm, default 170).
 */
package wheel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class WheelSensor implements Runnable {

    private final double speed;
    private final int wheel;
    private final int battery;
    private final int gears;
    private final int crank;
    /** The circumference (mm) the MIDlet set with "se|", which the metres are measured with. */
    private int circumference;
    private long countStart;

    public WheelSensor(double speed, int wheel, int battery, int gears, int crank) {
        this.speed = speed;
        this.wheel = wheel;
        this.battery = battery;
        this.gears = gears;
        this.crank = crank;
        this.circumference = wheel;
    }

    public static void main(String[] args) {
        new WheelSensor(Double.parseDouble(System.getProperty("sensor.speed", "20")),
                Integer.getInteger("sensor.wheel", 1950).intValue(),
                Integer.getInteger("sensor.battery", 4000).intValue(),
                Integer.getInteger("sensor.gears", 27).intValue(),
                Integer.getInteger("sensor.crank", 170).intValue()).run();
    }

    public void run() {
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
                    .open("btspp://localhost:1101;name=WheelSensor");
            System.out.println("Wheel sensor ready: " + LocalDevice.getLocalDevice().getFriendlyName());
            while (true) {
                StreamConnection connection = notifier.acceptAndOpen();
                try {
                    serve(connection.openInputStream(), connection.openOutputStream());
                } catch (IOException e) {
                    System.out.println("Wheel sensor: connection ended (" + e + ")");
                }
                connection.close();
            }
        } catch (IOException e) {
            System.out.println("Wheel sensor stopped: " + e);
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        countStart = System.currentTimeMillis();
        StringBuffer tag = null;
        int b;
        while ((b = in.read()) != -1) {
            if (tag != null) {
                // "se|N>": N becomes the circumference, and the tag is echoed.
                tag.append((char) b);
                if (b == '>') {
                    circumference = Integer.parseInt(tag.substring(3, tag.length() - 1));
                    send(out, tag.toString());
                    tag = null;
                }
            } else if (b == 's') {
                tag = new StringBuffer("s");
            } else if (b == 'c') {
                long now = System.currentTimeMillis();
                long millis = now - countStart;
                // Wheel turns at the given speed, measured with the circumference that was set.
                double turns = speed / 3.6 * millis / wheel;
                double metres = Math.round(turns * circumference) / 1000.0;
                countStart = now;
                send(out, "cp|" + metres + "|" + millis + ">");
            } else if (b == 'b') {
                countStart = System.currentTimeMillis();
            } else if (b == 'v') {
                send(out, "v" + battery + "|" + gears + "|" + crank + ">");
            }
        }
    }

    private static void send(OutputStream out, String message) throws IOException {
        out.write(message.getBytes());
        out.flush();
    }
}
