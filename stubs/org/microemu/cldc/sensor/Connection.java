/*
 * Stand-in for the phone's accelerometer (a device): MicroEmulator opens "sensor:" URLs through
 * this class. Its listener receives x, y, z samples (thousandths of g) of a pedalling motion at
 * the cadence given by the system property "sensor.cadence" (rpm, default 80), every 20 ms.
 */
package org.microemu.cldc.sensor;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorManager;

import org.microemu.cldc.ClosedConnection;

public final class Connection implements ClosedConnection, SensorConnection, Runnable {

    private DataListener listener;
    private volatile boolean open;

    public javax.microedition.io.Connection open(String name) {
        open = true;
        return this;
    }

    /**
     * bufferSize is ignored: each callback carries one value per channel, where JSR-256 delivers
     * bufferSize values per channel and rejects a size below 1.
     */
    public void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        new Thread(this).start();
    }

    public void close() {
        open = false;
    }

    public void run() {
        ChannelInfo[] channels = SensorManager.findSensors("acceleration", null)[0].getChannelInfos();
        double rpm = Double.parseDouble(System.getProperty("sensor.cadence", "80"));
        long start = System.currentTimeMillis();
        while (open) {
            // One crank turn is one period: the swing shows most on y, over gravity.
            double angle = 2 * Math.PI * rpm * (System.currentTimeMillis() - start) / 60000.0;
            listener.dataReceived(this, new Data[] {
                    new Data(channels[0], 150 * Math.sin(angle + 1)),
                    new Data(channels[1], 1000 + 600 * Math.sin(angle)),
                    new Data(channels[2], 400 * Math.cos(angle)) }, false);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
