/*
 * Keeps a sensor link's session. start2 builds a ConnectionHandler from the midlet's connection
 * URL, and the synchronized methods onStart, showMessage, onStop and setStatus react to the link
 * coming up, to each incoming message and to the link ending. In state 10, each message is parsed
 * by SensorData and an implausible reading triggers a fresh request. A tag 6 or 15 reading
 * notifies the listener and schedules a MessageTask on the session timer, which asks for the next
 * data after the sample interval. In state 12, a tag 6 or 15 reading at calibration step 2 yields
 * a new wheel circumference. Ending the link clears the connection and cancels the timer, and a
 * cancelled java.util.Timer accepts no further tasks.
 */
package somo.phone.core;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.media.Manager;

import unnamed.ConnectionHandler;
import unnamed.MessageListener;
import unnamed.PowerModel;
import unnamed.SensorData;
import unnamed.Settings;

/**
 * Worker that owns the connection handler and processes incoming sensor messages.
 * Implements MessageListener to receive data from ConnectionHandler,
 * validates readings and handles wheel size calibration.
 */
final class Session extends Worker implements MessageListener {

    private final VeloComputerMidlet midlet;
    /**
     * Null until start2 runs, and null again after onStop or setStatus. sendMessage and stop check
     * it before use.
     */
    private ConnectionHandler connection;
    /** Runs the data requests of this session; cancelled when its link ends. */
    private final Timer timer = new Timer();

    Session(VeloComputerMidlet midlet, StateListener listener) {
        super(listener);
        this.midlet = midlet;
        this.connection = null;
    }

    /**
     * Handles a link that ends with a message. It clears the connection and timer as onStop does.
     * In state 6 it ends the midlet; otherwise it returns to state 0 and the main menu and shows s
     * as an error.
     */
    public final synchronized void setStatus(String s) {
        midlet.setConnected(false);
        connection = null;
        timer.cancel();
        if (midlet.getState() == 6) {
            midlet.notifyDestroyed();
        } else {
            midlet.setState(0);
            midlet.showMainMenu();
            midlet.showError(s);
        }
    }

    public final synchronized void onStart() {
        midlet.setConnected(true);
        // The state is set to 10 before the wheel tag goes out, and state 10 is the one in which
        // showMessage validates readings. In debug mode an "S" is sent first and then the thread
        // pauses for five seconds.
        midlet.setState(10);
        if (VeloComputerMidlet.isDebugMode()) {
            connection.send("S");
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        midlet.display(midlet.getDrivingScreen(false));
        connection.send(SensorData.buildTag(Settings.getWheelCircumference()));
        midlet.onConnected();
        midlet.getProcessingLock();
        if (PowerModel.getPowerMode() != 0) {
            midlet.startPowerTracking();
        }
    }

    /**
     * Tears down after the link drops: stops polling and recording, releases resources, then
     * interrupts and clears any background thread before choosing the exit path. The disconnect
     * sound then plays once, even when the midlet is being destroyed, and any failure to load or
     * start it is ignored.
     */
    public final synchronized void onStop() {
        midlet.setConnected(false);
        connection = null;
        timer.cancel();
        midlet.stopPolling();
        midlet.stopRecording();
        midlet.releaseResources();
        if (midlet.getBackgroundThread() != null) {
            midlet.getBackgroundThread().interrupt();
            midlet.setBackgroundThread(null);
        }
        if (midlet.getState() == 6) {
            midlet.notifyDestroyed();
        } else {
            midlet.manageSounds(3);
            midlet.manageSpeedometer(4);
            midlet.setState(0);
            midlet.showMainMenu();
        }
        try {
            InputStream inputStream = getClass().getResourceAsStream("/disconnected.mp3");
            midlet.setPlayer(Manager.createPlayer(inputStream, "audio/mpeg"));
            midlet.getPlayer().setLoopCount(1);
            midlet.getPlayer().start();
        } catch (Exception ignored) {
        }
    }

    public final synchronized void showMessage(String s) {
        // Every raw message is logged to standard error with a "GOT:" prefix, whatever the state.
        System.err.println(new StringBuffer().append("GOT:").append(s).toString());
        if (midlet.getState() == 10) {
            boolean valid = true;
            try {
                SensorData.processMessage(s);
                // Speeds above 200 are rejected. In the second check, 0.1 m in a
                // sample time of 1 ms gives 360, which is also rejected.
                if (SensorData.getSpeed() > 200F) {
                    valid = false;
                }
                if (3600F * SensorData.getSampleDistance() / SensorData.getSampleTime() > 200F) {
                    valid = false;
                }
            } catch (Exception e) {
                valid = false;
            }
            // A rejected or unparsable message is dropped and new data is requested at once,
            // without the timer delay.
            if (!valid) {
                midlet.requestData();
                return;
            }
            // The voltage check runs on the message just parsed.
            if (SensorData.getLastTagIndex() == 18 && SensorData.getBatteryVoltage() < Settings.getVoltageLimit()) {
                midlet.onLowVoltage();
            }
            System.out.println(new StringBuffer().append("Packet Type = ").append(SensorData.getLastTagIndex()).toString());
            // Tags 17 and 18 stop here after the voltage check, and any tag other than 10, 6 or 15
            // is ignored as well.
            if (SensorData.getLastTagIndex() != 18 && SensorData.getLastTagIndex() != 17) {
                if (SensorData.getLastTagIndex() == 10) {
                    // The first tag 10 resends the wheel tag. A later one, once the flag is set,
                    // requests data and the voltage. The flag is not reset here.
                    if (midlet.isTagSent()) {
                        midlet.requestData();
                        midlet.requestVoltage();
                        return;
                    }
                    midlet.setTagSent(true);
                    connection.send(SensorData.buildTag(Settings.getWheelCircumference()));
                    return;
                }
                if (SensorData.getLastTagIndex() == 6
                        || SensorData.getLastTagIndex() == 15) {
                    notifyListener();
                    // The counter runs from 0 to 100, so the processing lock is notified once
                    // every 101 readings. Starting at 0, readings 1 to 100 raise it to 100, and
                    // reading 101 resets it and notifies.
                    if (midlet.getPacketCount() < 100) {
                        midlet.incrementPacketCount();
                    } else {
                        midlet.setPacketCount(0);
                        synchronized (midlet.getProcessingLock()) {
                            midlet.getProcessingLock().notify();
                        }
                    }
                    // Each accepted reading schedules one one-shot request, so the next request
                    // comes a sample interval after this message rather than at a fixed rate.
                    MessageTask task = new MessageTask(this);
                    timer.schedule(task, Settings.getSampleInterval());
                }
            }
        } else if (midlet.getState() == 12) {
            try {
                SensorData.processMessage(s);
                if (SensorData.getLastTagIndex() == 6
                        || SensorData.getLastTagIndex() == 15) {
                    if (midlet.getCalibrationStep() == 2) {
                        if (SensorData.getSpeed() > 200F) {
                            throw new Exception();
                        }
                        if (3600F * SensorData.getSampleDistance() / SensorData.getSampleTime() > 200F) {
                            throw new Exception();
                        }
                        // Circumference 2100 with distance 1 and sample distance 1.05 gives
                        // ceil(2000.0) = 2000.
                        int i = (int) Math.ceil(Settings.getWheelCircumference()
                                * Settings.getCalibrationDistance()
                                / SensorData.getSampleDistance());
                        // A result outside 50 to 2000 inclusive is rejected through the catch
                        // below, the same way as the speed checks.
                        if ((i > 2000) || (i < 50)) {
                            throw new Exception();
                        }
                        Settings.setWheelCircumference(i);
                        midlet.getWheelSizeEditor().setWheelRatio(Settings.getWheelCircumference());
                        // Goes through sendMessage, so the new tag is sent only while a connection
                        // exists and the midlet reports being connected.
                        sendMessage(SensorData.buildTag(Settings.getWheelCircumference()));
                        midlet.setCalibrationStep(0);
                    }
                    SensorData.resetSpeedState();
                }
            } catch (Exception ex) {
                // Any failure, including a parse error, resets the speed state. At step 1 nothing
                // else happens; at other steps calibration restarts at step 0 and an error is
                // shown.
                SensorData.resetSpeedState();
                if (midlet.getCalibrationStep() != 1) {
                    midlet.setState(12);
                    midlet.setCalibrationStep(0);
                    midlet.showError("Incorrect result.\nPlease, try again.");
                }
            }
        }
    }

    /**
     * Sets the stop flag, marks the midlet as disconnected and asks any current handler to
     * disconnect.
     */
    public final void stop() {
        requestStop(true);
        midlet.setConnected(false);
        // The connection is null if start2() never ran or the link already dropped. It is read
        // once, since the link's thread may clear it meanwhile.
        ConnectionHandler handler = connection;
        if (handler != null) {
            handler.disconnect();
        }
    }

    /**
     * In connection mode 1 a serial URL is built from the microedition.commports system property,
     * falling back to COM0, at 115200 baud. In other modes the midlet's existing URL is used as it
     * is. The handler is given the midlet's connection listener and logger.
     */
    public final void start2() {
        if (VeloComputerMidlet.getConnMode() == 1) {
            String s = System.getProperty("microedition.commports");
            if (s == null) {
                s = "COM0";
            }
            midlet.setConnectionUrl(new StringBuffer().append("comm:").append(s).append(";baudrate=115200").toString());
        }
        connection = new ConnectionHandler((MessageListener) midlet.getConnectionListener(),
                midlet.getLogger(), midlet.getConnectionUrl(), 0);
    }

    public final void sendMessage(String s) {
        if (connection != null && midlet.isConnected()) {
            connection.send(s);
        }
    }

    /**
     * Static accessor that lets MessageTask reach the midlet of the session it was scheduled for.
     */
    static VeloComputerMidlet getMidlet(Session session) {
        return session.midlet;
    }
}
