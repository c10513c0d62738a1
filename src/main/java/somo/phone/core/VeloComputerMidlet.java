/*
 * Runs a bike computer on a phone, with a numeric state that picks which screen is shown and one
 * worker at a time that feeds it data. startApp calls playStartup, which shows the splash, plays a
 * clip, loads settings and schedules a one-shot ModeTask. finishPlayback later leads either to the
 * main menu or to exit. Each worker tick reaches update, which times the sample, repaints the ride
 * canvas, logs a record and steers the sounds. Every form the midlet builds sends its commands to
 * commandAction, which dispatches on the screen's identity. Wait, watchdog, refresh and sound
 * timers are each kept as a Timer plus TimerTask pair, and both are cancelled before a new pair is
 * made. State 6 is the exit state and is never left.
 */
package somo.phone.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.BatteryAlertForm;
import unnamed.CadenceForm;
import unnamed.CalibrationForm;
import unnamed.ConfirmAlert;
import unnamed.DataFolderForm;
import unnamed.DeviceSearchScreen;
import unnamed.DisplayPanel;
import unnamed.DisplaySizeForm;
import unnamed.DominantAxis;
import unnamed.EvaluationAlert;
import unnamed.FileLogger;
import unnamed.FolderBrowser;
import unnamed.HelpForm;
import unnamed.LayoutManager;
import unnamed.LoadException;
import unnamed.LogSink;
import unnamed.MainMenu;
import unnamed.MeasuringUnitForm;
import unnamed.ModeController;
import unnamed.PowerModel;
import unnamed.RideCanvas;
import unnamed.SensorData;
import unnamed.SensorSettingsForm;
import unnamed.SensorSmoother;
import unnamed.Settings;
import unnamed.SettingsForm;
import unnamed.SettingsMenu;
import unnamed.SettingsStore;
import unnamed.SoundLibrary;
import unnamed.SplashCanvas;

/**
 * Serves as the command listener for every screen it builds. It is also passed as both constructor
 * arguments of the Session and PollingTask workers, so those workers call back into it.
 */
public class VeloComputerMidlet extends MIDlet
    implements CommandListener, StateListener {

    /**
     * Static, so the flag is shared by every instance. It is read and written only through
     * isDebugMode and setDebugMode.
     */
    private static boolean debugMode = false;

    /**
     * Screen state read by refreshState and commandAction: 0 main menu, 1 reading settings, 2
     * device search, 3 writing settings, 4 opening connection, 5 and 6 closing connection (6 is
     * exit), 9 requesting actions, 10 ride screen, 11 sending shutdown, 12 calibration form, 13
     * settings opened from the ride.
     */
    private int state = 0;
    /**
     * Both commands are BACK type with priority 0. In commandAction either one starts the closing
     * splash through playStartup(false).
     */
    private Command backCommand;
    private Command breakCommand;
    private MainMenu mainList;
    /**
     * Holds the single progress gauge. showWaitScreen only changes the gauge label and the form's
     * commands for each state.
     */
    private Form waitForm;
    private SettingsMenu settingsList;
    private DeviceSearchScreen deviceSelector;
    private SensorSettingsForm sensorSettingsForm;
    private MeasuringUnitForm unitForm;
    private CalibrationForm distanceForm;
    /**
     * Built on demand by getDrivingScreen. getDrivingScreen(true) returns null while it is still
     * unset.
     */
    private RideCanvas drivingScreen;
    private HelpForm helpScreen;
    private DataFolderForm fileSelector;

    /**
     * Reused if it still exists when playStartup runs. finishPlayback clears it after the startup
     * path, so the exit splash builds a new one.
     */
    private SplashCanvas splashScreen = null;

    /**
     * One Player slot shared by the start and exit clips, the cadence zone clip and the battery
     * clip. finishPlayback, manageSounds action 6 and releaseResources close it and set it to
     * null.
     */
    private Player player = null;
    private Gauge progressGauge;

    /**
     * Writes one record per worker tick while logging is on. The ride commands start, close and
     * clear its file.
     */
    private FileLogger fileLogger = new FileLogger();

    /**
     * The folder browser is kept once built. The four forms below are set back to null after use,
     * so the next visit builds a fresh one.
     */
    private FolderBrowser fileBrowser = null;
    private DisplaySizeForm displayForm = null;
    private BatteryAlertForm batteryAlertForm = null;
    private SettingsForm powermeterForm = null;
    private CadenceForm cadenceForm = null;

    public static final int CONN_MODE_BLUETOOTH = 0;
    public static final int CONN_MODE_USB = 1;
    public static final int CONN_MODE_IDLE = 2;
    /**
     * Static connection mode read by openConnection: BLUETOOTH builds a Session and IDLE builds a
     * PollingTask. The main menu entries set it just before connecting.
     */
    private static int connMode = CONN_MODE_BLUETOOTH;

    public static int getConnMode() {
        return connMode;
    }

    public static void setConnMode(int connMode) {
        VeloComputerMidlet.connMode = connMode;
    }

    /**
     * Address and name of the paired sensor. They come from SettingsStore at launch and from
     * urlDiscovered, are set to null by unpair and master reset, and are written back by
     * writeSettings.
     */
    private String sensorUrl = "";
    private String sensorName = "";

    /**
     * Cleared on search error, search abort and disconnect. setConnected(false) also drops the
     * connection reference.
     */
    private boolean connected = false;

    private LogSink logger = new ConsoleLogger(this);
    /**
     * When this is null, manageSounds ignores every action except 6 and SOUNDACTION_SWITCH, which
     * are the two that can build it.
     */
    private ModeController soundPlayer = null;

    /**
     * At most one worker at a time: connect refuses to open another while this is set. Its runtime
     * class decides what getObserverMode returns.
     */
    private Worker connection = null;

    /**
     * Zero means no PollingTask tick has been seen yet, so the first tick only records the time.
     */
    private long lastUpdateTime = 0;

    /**
     * While set, update still times the sample and adds moving time, but skips the repaint, the
     * log record and the sound update.
     */
    private boolean paused = false;

    /**
     * Values returned by getObserverMode: NONE with no worker or an unknown one, SENSOR for a
     * Session, IDLE for a PollingTask.
     */
    public static final byte OBSERVER_MODE_NONE = 0;
    public static final byte OBSERVER_MODE_SENSOR = 1;
    public static final byte OBSERVER_MODE_IDLE = 2;

    /**
     * Packet counter exposed through the accessors near the end. runWatchdog compares it between
     * runs to spot a stalled sensor.
     */
    private int counter = 0;
    private boolean batteryLowNotified = false;

    /**
     * Created and started once by getSensorThread. getProcessingLock returns it, so it also serves
     * as a lock object.
     */
    private SensorThread sensorThread = null;
    /**
     * Created and started on first use by getAccelerometer. If start() returns false, an error is
     * shown but the object is still kept, so later calls do not try again.
     */
    private SensorSmoother accelerometer = null;
    /**
     * Periodic ScreenTask started by startRefreshTimer (through onConnected) and stopped by
     * stopPolling.
     */
    private TimerTask refreshTask = null;
    private Timer refreshTimer = null;

    /**
     * Periodic StartTask started by startWatchdog. It is stopped by stopWatchdog, which disconnect
     * and stopPolling both call.
     */
    private TimerTask watchdogTask = null;
    private Timer watchdogTimer = null;

    /**
     * Named sound action codes. Actions 1 to 7 are passed to manageSounds as plain numbers.
     */
    public static final int SOUNDACTION_HANDLE_NOSOUND = 8;
    public static final int SOUNDACTION_SWITCH = 9;
    /**
     * Built from the current data folder by getSoundManager. SOUNDACTION_SWITCH clears it so the
     * next use reads the folder again.
     */
    private SoundLibrary soundManager = null;

    /**
     * One-shot timer that restores sound after the cadence clip (2000 ms) or the battery clip
     * (5000 ms). stopSoundTimer cancels any earlier one before a new one is made.
     */
    private TimerTask soundTask = null;
    private Timer soundTimer = null;
    /**
     * One-shot ModeTask scheduled 3500 ms after a splash starts. stopWaitTimer cancels it from
     * several command and disconnect paths.
     */
    private TimerTask waitTask = null;
    private Timer waitTimer = null;

    /**
     * Set to 1 by the calibration start command and to 2 by the stop command. It is also readable
     * and writable through the accessors.
     */
    private int calibrationStep = 0;

    private boolean tagSent = false;

    /**
     * The packet count the watchdog saw on its previous run; -1 before the first run.
     */
    private int watchdogCount = -1;

    /**
     * Builds only the commands, the main menu, the device search screen and the wait form now.
     * Every other screen is created on demand. The null and zero assignments match the field
     * initializers.
     */
    public VeloComputerMidlet() {
        backCommand = new Command("back", Command.BACK, 0);
        breakCommand = new Command("break", Command.BACK, 0);

        mainList = new MainMenu(this);
        deviceSelector = new DeviceSearchScreen();
        progressGauge = new Gauge("", false,
            Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        waitForm = new WaitForm(this, "wait");
        settingsList = null;
        sensorSettingsForm = null;
        unitForm = null;
        distanceForm = null;
        drivingScreen = null;
        helpScreen = null;
        fileSelector = null;

        batteryLowNotified = false;
        sensorThread = null;
        accelerometer = null;
        refreshTask = null;
        refreshTimer = null;
        watchdogTask = null;
        watchdogTimer = null;
        soundTask = null;
        soundTimer = null;
        waitTask = null;
        waitTimer = null;

        calibrationStep = 0;

        // The gauge is added once here, so showWaitScreen only has to relabel it.
        waitForm.append(progressGauge);
    }

    /**
     * Each call runs the startup splash sequence, which later leads to the main menu.
     */
    protected synchronized void startApp() {
        playStartup(true);
    }

    /**
     * Receives ticks from the active worker. Timing comes first, before the paused check, so
     * moving time keeps counting while paused. Any exception is shown as an error alert instead of
     * reaching the worker.
     */
    public void update(Worker c) {
        try {
            if (c instanceof PollingTask) {
                // The first PollingTask tick only records a timestamp. Later ticks pass the
                // milliseconds since the previous tick to setSampleTime. For example, ticks at
                // 10000 and 11500 store 1500.
                if (lastUpdateTime != 0) {
                    SensorData.setSampleTime(
                            System.currentTimeMillis() - lastUpdateTime);
                }
                lastUpdateTime = System.currentTimeMillis();

                // Moving time grows only while recording, using the sample time stored just above.
                // On the first tick it adds whatever sample time SensorData already holds.
                if (SensorData.isRecording()) {
                    SensorData.addMovingTime(
                            SensorData.getSampleTime());
                }
            }

            if (paused) {
                return;
            }
            // Passing false builds the ride canvas if it does not exist yet, so a tick can create
            // it.
            getDrivingScreen(false).repaint();
            // With the log on, each tick writes one record: an empty record for PollingTask
            // ticks and a speed record for any other worker.
            if (Settings.isLogOn()) {
                if (c instanceof PollingTask) {
                    fileLogger.logEmptyRecord();
                } else {
                    fileLogger.logSpeedRecord();
                }
            }
            // Action 1 updates the mode sounds from speed and smoothed acceleration. It does
            // nothing while soundPlayer is null.
            manageSounds(1);
        } catch (Exception e) {
            showError(e.toString());
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public Displayable getCurrent() {
        return Display.getDisplay(this).getCurrent();
    }

    /**
     * Maps the worker's class to an observer mode. A null worker, or any class other than
     * PollingTask and Session, gives NONE.
     */
    public byte getObserverMode() {
        if (connection == null) {
            return OBSERVER_MODE_NONE;
        }
        if (connection instanceof PollingTask) {
            return OBSERVER_MODE_IDLE;
        }
        if (connection instanceof Session) {
            return OBSERVER_MODE_SENSOR;
        }
        return OBSERVER_MODE_NONE;
    }

    /**
     * Used for both launch (true) and exit (false). The ModeTask is scheduled before the splash is
     * shown, so it fires 3500 ms after this call even if the clip fails. The splash variant is 0
     * for launch and 1 for exit.
     */
    private void playStartup(boolean startup) {
        waitTask = new ModeTask(this, startup);
        waitTimer = new Timer();
        waitTimer.schedule(waitTask, 3500);

        if (splashScreen == null) {
            splashScreen = new SplashCanvas(this,
                startup ? 0 : 1);
        }

        Display disp = Display.getDisplay(this);
        disp.setCurrent(splashScreen);
        // Only at launch: the screen size is taken from the splash canvas and the caller's thread
        // sleeps for one second before the default logo appears.
        if (startup) {
            LayoutManager.setScreenSize(splashScreen);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }

            splashScreen.showDefaultLogo(1);
        }

        try {
            // Releases any mode players first. This has effect only when soundPlayer exists and
            // sound is on.
            manageSounds(2);
            String res = startup ? "/on.mp3" : "/off.mp3";
            InputStream is = getClass().getResourceAsStream(res);
            // A startup sound of unexpected size means the package was modified
            if (startup && is.available() != 11088) {
                is.close();
                // The pending ModeTask is cancelled first, so the launch path to the main menu
                // does not run while the error alert is up. exitApp then ends the midlet.
                stopWaitTimer();
                showError("Application has been forged. "
                        + "Please, contact bikeapp.example");
                try {
                    Thread.sleep(3500);
                } catch (InterruptedException ex) {
                }
                exitApp();
                return;
            }
            // The resource stream is handed to the Player, which is closed later through the
            // shared player slot.
            player = Manager.createPlayer(is, "audio/mpeg");
            player.start();
        } catch (Exception ex) {
        }
        if (startup) {
            // Settings are loaded only at launch, after the clip has started.
            loadSettings();
        }
    }

    /**
     * The state is 1 during loading and 0 afterwards, but refreshState is not called here, so the
     * screen does not change. Distance is reset to zero on every launch.
     */
    private synchronized void loadSettings() {
        setState(1);

        SensorData.setDistance(0f);
        SettingsStore reader = new SettingsStore();
        try {
            reader.loadSettings();
            sensorUrl = reader.getConnectionAddress();
            sensorName = reader.getConnectionName();
        } catch (Exception e) {
        }
        LayoutManager.selectLayout(Settings.getDisplayLayout());

        setState(0);
    }

    // Shows the screen that belongs to the current state
    private synchronized void refreshState() {
        switch (state) {
            case 0:
                // In state 0 with a live worker that has not been asked to stop, the connection is
                // closed instead. disconnect sets state 5 before it calls refreshState again, so
                // this branch is not reached a second time.
                if (connection == null || connection.isStopRequested()) {
                    mainList.updateMenu(sensorUrl, sensorName);
                    display(mainList);
                } else {
                    disconnect();
                }
                break;

            case 1:
                showWaitScreen("Reading Settings", this.breakCommand);
                break;

            case 3:
                showWaitScreen("Writing Settings", this.breakCommand);
                break;

            case 2:
                Display display = Display.getDisplay(this);
                display.setCurrent(deviceSelector);
                break;

            case 4:
                showWaitScreen("Opening connection", this.breakCommand);
                break;

            // States 5 and 6 give the wait form the main menu's exit command instead of break.
            // commandAction sends that command to playStartup(false).
            case 5:
            case 6:
                showWaitScreen("Closing connection", MainMenu.exitCommand);
                break;

            case 11:
                showWaitScreen("Sending Shutdown", MainMenu.exitCommand);
                break;

            case 9:
                showWaitScreen("Requesting Actions", this.breakCommand);
                break;
            // State 10 and every state not listed (12, 13 and others) keep the current screen
            // unchanged.
            case 10:
                break;
            default:
                break;
        }
    }

    /**
     * A null command leaves the form's commands and listener as they were. Otherwise the command
     * is added and the midlet becomes the listener before the form is shown.
     */
    private void showWaitScreen(String label, Command breakCommand) {
        progressGauge.setLabel(label);
        if (breakCommand != null) {
            waitForm.addCommand(breakCommand);
            waitForm.setCommandListener(this);
        }

        Display display = Display.getDisplay(this);
        display.setCurrent(waitForm);
    }

    /**
     * Refuses a second worker and shows an error. The existing one has to be closed first through
     * disconnect.
     */
    private synchronized void connect() {
        if (connection != null) {
            showError("Another connection still open");
            return;
        }

        openConnection();
    }

    /**
     * Stores the sensor address and name along with whatever else SettingsStore saves. Any failure
     * becomes an error alert that includes the exception text.
     */
    public synchronized void writeSettings() {
        SettingsStore writer = new SettingsStore();
        try {
            writer.setConnectionAddress(sensorUrl);
            writer.setConnectionName(sensorName);
            writer.saveSettings();
        } catch (Exception ex) {
            showError("Settings not saved (" + ex.toString() + ")");
        }
    }

    protected void pauseApp() {
    }

    /**
     * The unconditional flag is not used; shutdown runs either way.
     */
    protected synchronized void destroyApp(boolean unconditional) {
        shutdown();
    }

    /**
     * Device search result: the sensor is saved right away and a connection is opened at once.
     */
    public synchronized void urlDiscovered(String url, String name) {
        this.sensorUrl = url;
        this.sensorName = name;
        writeSettings();
        connect();
    }

    public synchronized void errorOccuredDuringConnectionSearch(String error) {
        // The main menu is shown first, so the error alert, which returns to the current screen,
        // goes back to the menu once dismissed.
        setState(0);
        connected = false;
        refreshState();
        showError(error);
    }

    /**
     * State 2 shows the device selector before the search starts. If start throws, the code falls
     * back to state 0 and the menu and shows an error over it.
     */
    private synchronized void selectDevice() {
        setState(2);
        refreshState();

        try {
            deviceSelector.start(this, null, true);
        } catch (IOException ex) {
            setState(0);
            refreshState();
            showError("Device selection failed ("
                    + ex.toString() + ")");
        }
    }

    private synchronized void openConnection() {
        // The "Opening connection" wait screen is shown before the worker is built and started.
        setState(4);
        refreshState();
        connection = (connMode == CONN_MODE_BLUETOOTH)
                ? new Session(this, this)
                : (connMode == CONN_MODE_IDLE)
                    ? (Worker) new PollingTask(this, this) : null;
        connection.start2();

        // EvaluationAlert is shown after the worker has started, so it appears on top of the wait
        // screen.
        EvaluationAlert.show(this);
    }

    /**
     * Built on first use. The error alert is shown only when start() fails, and the failed object
     * is returned anyway.
     */
    private SensorSmoother getAccelerometer() {
        if (accelerometer == null) {
            accelerometer = new SensorSmoother();
            if (!accelerometer.start()) {
                showError("Cannot access accelerometer");
            }
        }
        return accelerometer;
    }

    public void handleException(Throwable e) {
        showError(e.getMessage());
    }

    /**
     * Sends "c" before restarting, so a connection must be open. StartTask then runs with both
     * delay and period equal to getWatchdogPeriod() milliseconds.
     */
    private void startWatchdog() {
        sendAction("c");
        stopWatchdog();
        watchdogTask = new StartTask(this);
        watchdogTimer = new Timer();
        watchdogTimer.schedule(watchdogTask, Settings.getWatchdogPeriod(),
            Settings.getWatchdogPeriod());
    }

    /**
     * Cancels the timer and the task and clears both fields. It does nothing when no watchdog is
     * running.
     */
    private void stopWatchdog() {
        if (watchdogTimer != null) {
            watchdogTimer.cancel();
            watchdogTimer = null;
        }
        if (watchdogTask != null) {
            watchdogTask.cancel();
            watchdogTask = null;
        }
    }

    /**
     * Returns null if building from the data folder throws. The field stays null, so the next call
     * tries again.
     */
    private SoundLibrary getSoundManager() {
        if (soundManager == null) {
            try {
                soundManager = new SoundLibrary(
                    Settings.getDataFolder());
            } catch (Exception e) {
            }
        }
        return soundManager;
    }



    /**
     * Sound dispatcher. Action 1 is the tick update, 2 releases players, 3 stops the player, 4
     * loads players, 5 drops the controller, 6 rebuilds it, 7 toggles external sounds and 9
     * switches sound after a settings toggle. The guard below lets only 6 and 9 run while no
     * controller exists. Any failure becomes an alert naming the action.
     */
    public synchronized void manageSounds(int action) {
        if (soundPlayer == null
                && action != 6
                    && action != SOUNDACTION_SWITCH) {
            return;
        }

        try {
            switch (action) {
                case 1:
                    // In power mode 2 with cadence zones on, the mode players close and
                    // sound is switched off for 2000 ms while the zone sound plays. SoundOffTask
                    // receives the value isSoundOn had before.
                    if (PowerModel.getPowerMode() == 2) {
                        if (Settings.getCadenceZones().updateZone()
                                && Settings.isSoundOn()) {
                            if (soundPlayer != null) {
                                soundPlayer.closePlayer();
                            }
                            // Because the condition above already checked isSoundOn, this value is
                            // true here.
                            boolean soundWasOn = Settings.isSoundOn();
                            Settings.setSoundOn(false);
                            stopSoundTimer();
                            soundTask = new SoundOffTask(this, soundWasOn);
                            soundTimer = new Timer();
                            // One-shot after 2000 ms. The cadence clip below plays during this
                            // window while sound is off.
                            soundTimer.schedule(soundTask, 2000);

                            try {
                                // The clip name is "cadence" followed by the zone number for the
                                // dominant axis value. For example, zone 3 gives "cadence3". A
                                // failure is ignored so the tick goes on.
                                player = getSoundManager().createPlayer(
                                    "cadence" + Settings.getCadenceZones()
                                        .zoneFor(DominantAxis
                                            .getDominantValue()));
                                player.start();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    if (soundPlayer == null) {
                        return;
                    }
                    // Sound was switched off just above in the cadence branch, so updateMode is
                    // skipped on that same tick.
                    if (Settings.isSoundOn()) {
                        soundPlayer.updateMode(SensorData.getSpeed(),
                            SensorData.getSmoothedAccel());
                    }
                    return;
                // Actions 2, 3 and 4 act only while sound is on. Action 4 switches sound off when
                // loading fails, but does not save that.
                case 2:
                    if (Settings.isSoundOn()) {
                        soundPlayer.releasePlayers();
                    }
                    return;
                case 3:
                    if (Settings.isSoundOn()) {
                        soundPlayer.stopPlayer();
                    }
                    return;
                case 4:
                    if (Settings.isSoundOn()) {
                        try {
                            soundPlayer.loadPlayers();
                        } catch (LoadException le) {
                            Settings.setSoundOn(false);
                        }
                    }
                    return;
                // No null check is needed here: the guard at the top returns for action 5 when
                // soundPlayer is null.
                case 5:
                    soundPlayer.releasePlayers();
                    soundPlayer = null;
                    return;
                // Rebuilds the controller from scratch. It first releases the old one and closes
                // the shared player, so no clip is left playing.
                case 6:
                    if (soundPlayer != null) {
                        soundPlayer.releasePlayers();
                        soundPlayer = null;
                    }

                    if (player != null) {
                        player.close();
                        player = null;
                    }

                    if (!Settings.isSoundOn()) {
                        return;
                    }
                    try {
                        soundPlayer = new ModeController(this,
                            getSoundManager());
                        // When probe() succeeds, resources come from the root. Otherwise the
                        // data folder is used. With no data folder set, sound is switched
                        // off and that is saved.
                        if (soundPlayer.probe()) {
                            soundPlayer.scanResources("/");
                        } else {
                            if (Settings.getDataFolder() == null) {
                                Settings.setSoundOn(false);
                                writeSettings();
                                soundPlayer.releasePlayers();
                                soundPlayer = null;
                                return;
                            }
                            soundPlayer.scanResources(
                                    Settings.getDataFolder());
                        }
                        soundPlayer.loadPlayers();
                    } catch (Exception e) {
                        // Any failure while scanning or loading switches sound off in memory,
                        // without saving, and reports missing files.
                        Settings.setSoundOn(false);
                        showError("Sound files not found");
                    }
                    return;
                case 7:
                    // Toggles the external sounds flag without saving it. Existing players are
                    // released and loaded again so the new source takes effect.
                    Settings.setExternalSounds(
                            !Settings.isExternalSounds());
                    if (soundPlayer != null) {
                        soundPlayer.releasePlayers();
                        soundPlayer.loadPlayers();
                    }
                    return;
                // Runs after the settings menu has flipped isSoundOn, so it sees the new value.
                // The caller saves settings afterwards.
                case SOUNDACTION_SWITCH:
                    if (soundPlayer != null) {
                        soundPlayer.releasePlayers();
                        soundPlayer = null;
                    }

                    // Clearing soundManager makes getSoundManager build a new SoundLibrary from
                    // the current data folder.
                    soundManager = null;

                    if (!Settings.isSoundOn()) {
                        return;
                    }
                    soundPlayer = new ModeController(this,
                            getSoundManager());
                    // Default text for the alert. If the rebuild fails before any scan, it is
                    // appended directly to the error, giving "Sound files not foundTurn sounds
                    // ON".
                    String pathMessage = "Turn sounds ON";
                    try {
                        if (soundPlayer.probe()) {
                            // scanResources returns the text that the final alert shows.
                            pathMessage = soundPlayer.scanResources("/");
                        } else {
                            if (Settings.getDataFolder() == null) {
                                pathMessage = "Please, set Data Folder "
                                        + "and copy VeloTones(TM) from "
                                        + "bikeapp.example/tones";

                                // Sound is switched off here without saving. The settings menu
                                // caller writes settings right after this returns.
                                Settings.setSoundOn(false);
                                soundPlayer.releasePlayers();
                                soundPlayer = null;

                                // Shown with no timeout over the current screen, and the dialog
                                // returns to that screen.
                                Alert notification = new Alert("VeloTones(TM)",
                                        pathMessage, null, AlertType.INFO);
                                notification.setTimeout(Alert.FOREVER);
                                Display.getDisplay(this).setCurrent(notification,
                                        Display.getDisplay(this).getCurrent());
                                return;
                            }

                            pathMessage = soundPlayer.scanResources(
                                    Settings.getDataFolder());
                        }
                        soundPlayer.loadPlayers();
                        Alert notification = new Alert("VeloTones(TM)",
                                pathMessage, null, AlertType.INFO);
                        notification.setTimeout(Alert.FOREVER);
                        Display.getDisplay(this).setCurrent(notification,
                                Display.getDisplay(this).getCurrent());
                    } catch (Exception e) {
                        Settings.setSoundOn(false);
                        showError("Sound files not found" + pathMessage);
                    }
            }
        } catch (Exception e) {
            showError("manageSounds(" + action + ") error ("
                    + e.toString() + ")");
        }
    }

    /**
     * Same cancel-and-clear pattern as stopWatchdog. It does nothing when no sound timer is set.
     */
    private void stopSoundTimer() {
        if (soundTimer != null) {
            soundTimer.cancel();
            soundTimer = null;
        }
        if (soundTask != null) {
            soundTask.cancel();
            soundTask = null;
        }
    }

    /**
     * Action 1 opens the browser. Action 2 shows the selector for the stored caller. Action 3
     * saves settings and marks the data folder as asked for first.
     */
    public void manageFileSelector(int action) {
        switch (action) {
            case 1:
                if (fileBrowser == null) {
                    fileBrowser = new FolderBrowser(this);
                }
                Display.getDisplay(this).setCurrent(fileBrowser);
                break;
            case 2:
                Display.getDisplay(this).setCurrent(
                    getFileSelector(DataFolderForm.getCaller()));
                break;
            case 3:
                writeSettings();
                Settings.setDataFolderAsked(true);
                Display.getDisplay(this).setCurrent(
                    getFileSelector(DataFolderForm.getCaller()));
                break;
        }
    }

    /**
     * Needs a non-null worker. refreshState runs after each send to show the state's screen again.
     * In states 10, 12 and 13 that leaves the screen unchanged.
     */
    private synchronized void sendAction(String action) {
        connection.sendMessage(action);
        refreshState();
    }

    /**
     * The wait and watchdog timers are always cancelled first. With no worker, the midlet is
     * destroyed only in state 6. In any other state with no worker, nothing more happens.
     */
    private void disconnect() {
        stopWaitTimer();
        stopWatchdog();
        if (connection == null && state == 6) {
            notifyDestroyed();
            return;
        }

        if (connection != null) {
            // State 5 is set before refreshState, so the state-0 branch that calls disconnect is
            // not re-entered, and the "Closing connection" screen is shown.
            if (state != 6) {
                setState(5);
            }
            refreshState();
            connection.stop();
            connection = null;
            connected = false;
        }
    }

    /**
     * Called when the device search is cancelled. It returns to the main menu in state 0.
     */
    public synchronized void searchAborted() {
        setState(0);
        connected = false;
        refreshState();
    }

    private SettingsMenu getSettingsList() {
        if (settingsList == null) {
            settingsList = new SettingsMenu(this);
        }
        return settingsList;
    }

    private CalibrationForm getDistanceForm() {
        if (distanceForm == null) {
            distanceForm = new CalibrationForm(this);
        }
        return distanceForm;
    }

    /**
     * The caller is stored statically on every call, even when the form is reused. The listener
     * is set once, when the form is created.
     */
    private DataFolderForm getFileSelector(int caller) {
        if (fileSelector == null) {
            fileSelector = new DataFolderForm(this);
            fileSelector.setCommandListener(this);
        }
        DataFolderForm.setCaller(caller);
        return fileSelector;
    }

    /**
     * With checkOnly true, nothing is created and null is returned while no canvas exists. The
     * listener is set again on every call that returns the canvas.
     */
    RideCanvas getDrivingScreen(boolean checkOnly) {
        if (drivingScreen == null) {
            if (checkOnly) {
                return null;
            }
            drivingScreen = new RideCanvas(this);
        }
        drivingScreen.setCommandListener(this);
        return drivingScreen;
    }

    public void manageSpeedometer(int action) {
    }

    /**
     * Cancels the pending ModeTask and clears both fields.
     */
    private void stopWaitTimer() {
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        if (waitTask != null) {
            waitTask.cancel();
            waitTask = null;
        }
    }

    /**
     * Dispatches on the screen's identity first, then on the command. Every command is ignored in
     * state 6. The settings menu branch and most form branches return, but the battery, power and
     * cadence form branches can continue to the later checks.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        if (state == 6) {
            return;
        }
        if (d == settingsList) {
            if (c == SettingsMenu.SELECT_COMMAND) {
                int action = settingsList.getSelectedIndex();
                // Settings menu indices: 0 units, 1 calibration, 2 sensor settings, 3 cadence, 4
                // display size, 5 sound toggle, 6 log toggle, 7 data folder, 8 battery alert, 9
                // confirm dialog type 2, 10 power settings.
                switch (action) {
                    case 6:
                        Settings.setLogOn(
                                !Settings.isLogOn());
                        settingsList.updateItem(action);
                        writeSettings();
                        return;
                    case 5:
                        Settings.setSoundOn(
                                !Settings.isSoundOn());
                        // The switch runs after the toggle so it sees the new value. writeSettings
                        // then saves any sound-off that the switch forced.
                        manageSounds(SOUNDACTION_SWITCH);
                        settingsList.updateItem(action);
                        writeSettings();
                        return;
                    case 0:
                        // A new unit form is built each time. The reference is kept so
                        // commandAction can match it later.
                        Display.getDisplay(this)
                            .setCurrent(unitForm = new MeasuringUnitForm(this));
                        return;
                    case 1:
                        // Calibration needs a live worker in Bluetooth mode. State 12 is set only
                        // after the calibration form is shown.
                        if (connection == null) {
                            showInfo("Please, connect to the sensor");
                            return;
                        }
                        if (connMode != VeloComputerMidlet.CONN_MODE_BLUETOOTH) {
                            showInfo("Calibration is not available "
                                    + "in IDLE mode.\nPlease, "
                                    + "connect to the sensor");
                            return;
                        }
                        Display.getDisplay(this)
                            .setCurrent(getDistanceForm());
                        setState(12);
                        return;
                    case 2:
                        Display.getDisplay(this)
                            .setCurrent(sensorSettingsForm = new SensorSettingsForm(this));
                        return;
                    case 4:
                        Display.getDisplay(this).setCurrent(
                                displayForm == null
                                ? displayForm = new DisplaySizeForm(this)
                                : displayForm);
                        return;
                    case 3:
                        Display.getDisplay(this).setCurrent(
                                cadenceForm == null
                                ? cadenceForm = new CadenceForm(this)
                                : cadenceForm);
                        return;
                    case 9:
                        showSensorDialog((byte) 2);
                        return;
                    case 7:
                        // Caller 2 tells the folder form's back command to return to this settings
                        // menu.
                        Display.getDisplay(this).setCurrent(getFileSelector(2));
                        return;
                    case 8:
                        Display.getDisplay(this).setCurrent(
                                batteryAlertForm == null
                                ? batteryAlertForm = new BatteryAlertForm(this)
                                : batteryAlertForm);
                        return;
                    case 10:
                        Display.getDisplay(this).setCurrent(
                                powermeterForm == null
                                ? powermeterForm = new SettingsForm(this)
                                : powermeterForm);
                        return;
                }
            }
            if (c == SettingsMenu.backCommand) {
                // Back from settings: state 0 shows the main menu again, state 13 returns to the
                // ride in state 10, and any other state resets to 0 and the menu.
                if (state == 0) {
                    refreshState();
                } else if (state == 13) {
                    setState(10);
                    Display.getDisplay(this).setCurrent(
                            getDrivingScreen(false));
                    manageSpeedometer(1);
                    // Returning to the ride restarts the watchdog, which sends through the
                    // connection.
                    startWatchdog();
                } else {
                    setState(0);
                    refreshState();
                }
            }
            return;
        }

        if (d == sensorSettingsForm) {
            if (c == sensorSettingsForm.backCommand) {
                Display.getDisplay(this).setCurrent(settingsList);
            }
            if (c == sensorSettingsForm.saveCommand) {
                // Settings are written even when saveSettings reports failure. The screen then
                // stays on the form.
                boolean saved = sensorSettingsForm.saveSettings();
                writeSettings();
                if (saved) {
                    Display.getDisplay(this).setCurrent(getSettingsList());
                }
            }
            return;
        }

        if (d == unitForm) {
            // The first check is implied by the second, so only the save command stores units:
            // choice 0 gives units 0 and any other choice gives 1. Every command returns to
            // settings.
            if (c != unitForm.backCommand && c == unitForm.saveCommand) {
                if (((ChoiceGroup) unitForm.get(0)).getSelectedIndex() == 0) {
                    Settings.setUnits(0);
                } else {
                    Settings.setUnits(1);
                }
                writeSettings();
            }
            Display.getDisplay(this).setCurrent(getSettingsList());
            return;
        }

        if (d == fileSelector) {
            if (c == DataFolderForm.backCommand) {
                if (DataFolderForm.getCaller() == 2) {
                    Display.getDisplay(this)
                            .setCurrent(getSettingsList());
                } else {
                    refreshState();
                }
                // The form is dropped on leaving, so the next open builds a fresh one. Back
                // returns to settings when caller 2 (Settings) opened it, and to the current
                // state's screen otherwise.
                fileSelector = null;
            } else if (c == DataFolderForm.changeCommand) {
                // Opens the folder browser and drops the form, so the selector is built again when
                // it is next shown.
                manageFileSelector(1);
                fileSelector = null;
            }
            return;
        }

        if (d == displayForm) {
            // The form handles every command itself. Only save writes settings, and the form is
            // always dropped.
            displayForm.handleCommand(c);
            if (c == DisplaySizeForm.saveCommand) {
                writeSettings();
            }
            Display.getDisplay(this)
                    .setCurrent(getSettingsList());
            displayForm = null;
            return;
        }

        if (d == helpScreen) {
            // Returns to a refreshed main menu and drops the help form. The next Help or About
            // builds a new one.
            if (c == HelpForm.backCommand) {
                mainList.updateMenu(sensorUrl, sensorName);
                display(mainList);
                helpScreen = null;
            }
            return;
        }

        if (d == distanceForm) {
            // Any command on the calibration form cancels a pending wait timer first.
            stopWaitTimer();
            if (c == distanceForm.backCommand) {
                // Back still sends the tag built from the current wheel circumference, then moves
                // to state 13 so that back from settings returns to the ride.
                sendAction(SensorData.buildTag(
                        Settings.getWheelCircumference()));
                setState(13);
                Display.getDisplay(this)
                        .setCurrent(getSettingsList());
                distanceForm = null;
                return;
            } else if (c == distanceForm.saveCommand) {
                try {
                    // applyRatio throws on bad input. The error alert is then shown and the form
                    // stays open with nothing saved or sent.
                    distanceForm.applyRatio();
                } catch (Exception ex) {
                    showError("Incorrect data.\n"
                            + "The wheel ratio is the diameter of your wheel"
                            + " in millimeters. It should be integer value "
                            + "between 50 and 2000.");
                    return;
                }
                // State 13 is set before saving and sending the tag, so sendAction's refreshState
                // leaves the screen alone.
                setState(13);
                distanceForm.handleCommand(c);
                writeSettings();
                sendAction(SensorData.buildTag(
                        Settings.getWheelCircumference()));
                Display.getDisplay(this)
                        .setCurrent(getSettingsList());
                distanceForm = null;
                return;
            } else if (c == distanceForm.startCommand) {
                try {
                    // A distance outside what applyDistance accepts stops the start before any
                    // reset or send.
                    distanceForm.applyDistance();
                } catch (Exception ex) {
                    showError("Please, set custom distance in meters (m) between 10 and 100");
                    return;
                }
                // Start and stop both send "c". Start also resets speed state and sets calibration
                // step 1, stop sets step 2. Both then reach handleCommand below.
                SensorData.resetSpeedState();
                sendAction("c");
                calibrationStep = 1;
            }
            if (c == distanceForm.stopCommand) {
                sendAction("c");
                calibrationStep = 2;
            }
            distanceForm.handleCommand(c);
            return;
        }
        if (d instanceof BatteryAlertForm) {
            // Only save stores and writes the minutes. A throw keeps the form open, and any other
            // command returns to settings without saving.
            if (c == BatteryAlertForm.saveCommand) {
                try {
                    batteryAlertForm.saveAlertMinutes();
                    writeSettings();
                } catch (Exception ex) {
                    showError("Incorrect data.\n"
                            + "Only positive or zero values are accepted here.");
                    return;
                }
            }
            Display.getDisplay(this)
                .setCurrent(getSettingsList());
            batteryAlertForm = null;
        }
        if (d instanceof SettingsForm) {
            if (c == SettingsForm.saveCommand) {
                try {
                    powermeterForm.handleCommand(c);
                    writeSettings();
                    // With a non-zero power mode, the accelerometer is started now. A failure
                    // while handling the command, writing or starting is reported as an
                    // accelerometer error and keeps the form open.
                    if (PowerModel.getPowerMode() != 0) {
                        getAccelerometer();
                    }
                } catch (Exception ex) {
                    showError("Unable to connect accelerometer.");
                    return;
                }
            }
            Display.getDisplay(this)
                .setCurrent(getSettingsList());
            powermeterForm = null;
        }
        if (d instanceof CadenceForm) {
            if (c == CadenceForm.saveCommand) {
                try {
                    cadenceForm.handleCommand(c);
                    writeSettings();
                    // Same rule as the power form: a non-zero power mode starts the accelerometer
                    // when the form is saved.
                    if (PowerModel.getPowerMode() != 0) {
                        getAccelerometer();
                    }
                } catch (Exception ex) {
                    showError("Unable to connect accelerometer.");
                    return;
                }
            }
            Display.getDisplay(this)
                .setCurrent(getSettingsList());
            cadenceForm = null;
        }
        // Passing true compares with the ride canvas without building it. The canvas handles each
        // command before the branches below react.
        if (d == getDrivingScreen(true)) {
            try {
                stopWaitTimer();
                drivingScreen.handleCommand(c);
                if (c == RideCanvas.disconnectCommand) {
                    // Closes the worker first, then saves settings, including the sensor address
                    // and name.
                    disconnect();
                    writeSettings();
                    return;
                } else if (c == RideCanvas.startCommand) {
                    // Recording turns on. A log file is started only when logging is enabled.
                    SensorData.setRecording(true);
                    if (Settings.isLogOn()) {
                        fileLogger.startLogging();
                    }
                    return;
                } else if (c == RideCanvas.stopCommand) {
                    SensorData.setRecording(false);
                    if (Settings.isLogOn()) {
                        fileLogger.closeFile();
                    }
                    return;
                } else if (c == RideCanvas.resetCommand) {
                    // Clears the totals. When logging is on, the logger's path is also cleared.
                    SensorData.resetTotals();
                    if (Settings.isLogOn()) {
                        fileLogger.clearPath();
                    }
                    return;
                } else if (c == RideCanvas.settingsCommand) {
                    // State 13 makes back from settings return to the ride. Sounds are stopped
                    // with action 3, and the log file is closed whatever the log setting is.
                    setState(13);
                    manageSpeedometer(4);
                    Display.getDisplay(this)
                            .setCurrent(getSettingsList());
                    manageSounds(3);
                    fileLogger.closeFile();
                    return;
                }
            } catch (Exception e) {
                showError("Driving:" + e);
            }
        }

        // Dismissing an alert shows the current state's screen again.
        if (c == Alert.DISMISS_COMMAND) {
            refreshState();
            return;
        }

        // Back, break and exit all start the closing splash. Its ModeTask later goes through
        // finishPlayback to exitApp.
        if (c == backCommand || c == breakCommand) {
            playStartup(false);
            return;
        }

        if (c == MainMenu.exitCommand) {
            playStartup(false);
            return;
        }

        // Main menu entries are matched by their label text. The sensor entries require the data
        // folder to have been asked for, or confirm dialog type 3 appears.
        if (state == 0) {
            int action = mainList.getSelectedIndex();
            // The entry is read by its label, because the menu's entries change with the pairing.
            String resource = mainList.getString(action);

            if (resource.equals("Find Sensor")) {
                if(!Settings.isDataFolderAsked()) {
                    showSensorDialog((byte) 3);
                    return;
                }
                // Bluetooth mode followed by a device search. The search result arrives through
                // urlDiscovered, which connects.
                connMode = CONN_MODE_BLUETOOTH;
                selectDevice();
                return;
            }
            if (resource.startsWith("Connect to ")) {
                if(!Settings.isDataFolderAsked()) {
                    showSensorDialog((byte) 3);
                    return;
                }
                // The same entry disconnects when a worker is already open.
                if (connection != null) {
                    disconnect();
                    return;
                }
                connMode = CONN_MODE_BLUETOOTH;
                connect();
                return;
            }
            if (resource.equals("Cadence only")) {
                if(!Settings.isDataFolderAsked()) {
                    showSensorDialog((byte) 3);
                    return;
                }
                // Idle mode, so openConnection builds a PollingTask instead of a Session.
                connMode = CONN_MODE_IDLE;
                connect();
                return;
            }
            if (resource.equals("Unpair Sensor")) {
                showSensorDialog((byte) 1);
                return;
            }
            if (resource.equals("Settings")) {
                Display.getDisplay(this)
                    .setCurrent(getSettingsList());
                return;
            }
            if (resource.equals("Help")) {
                // HelpForm(1) is the help text and HelpForm(2) is the about text. A new one is
                // built for each visit.
                helpScreen = new HelpForm(1);
                helpScreen.setCommandListener(this);
                Display.getDisplay(this).setCurrent(helpScreen);
                return;
            }
            if (resource.equals("About")) {
                helpScreen = new HelpForm(2);
                helpScreen.setCommandListener(this);
                Display.getDisplay(this).setCurrent(helpScreen);
                return;
            }
        }
    }

    public void display(Displayable display) {
        Display.getDisplay(this).setCurrent(display);
    }

    /**
     * The alert returns to the screen that was current when it was shown.
     */
    public void display(Alert alert) {
        Display.getDisplay(this).setCurrent(alert,
              Display.getDisplay(this).getCurrent());
    }

    public void showError(String error) {
        Alert info = new Alert("Error", error, null, AlertType.ERROR);
        info.setTimeout(Alert.FOREVER);
        Display disp = Display.getDisplay(this);
        // Display.setCurrent(Alert, Displayable) throws NullPointerException for a null next
        // screen. Before any screen exists, the alert is therefore shown alone.
        if (disp.getCurrent() == null) {
            disp.setCurrent(info);
            return;
        }
        disp.setCurrent(info, Display.getDisplay(this).getCurrent());
    }

    public void showInfo(String info) {
        Alert notification = new Alert("Info",
            info, null, AlertType.INFO);
        notification.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(notification,
            Display.getDisplay(this).getCurrent());
    }

    /**
     * Dialog types used here: 1 unpair, 2 from settings entry 9, 3 when the data folder has not
     * been asked for yet.
     */
    private void showSensorDialog(byte type) {
        ConfirmAlert alert = new ConfirmAlert(this, type);
        Display.getDisplay(this).setCurrent(alert,
              Display.getDisplay(this).getCurrent());
    }

    /**
     * Clears the pairing in memory only; nothing is saved here. The refresh rebuilds the menu
     * without the sensor entries.
     */
    public void unpairSensor(boolean confirm) {
        if (confirm) {
            sensorUrl = null;
            sensorName = null;
        }
        refreshState();
    }

    public void masterReset(boolean confirm) {
        if (confirm) {
            // Resets settings and sensor data, forgets the sensor and saves the result before the
            // menu items are refreshed.
            Settings.reset();
            SensorData.resetAll();
            sensorUrl = null;
            sensorName = null;
            writeSettings();
            // settingsList is used directly rather than through getSettingsList, so it must
            // already exist. Entries 5 and 6 show the sound and log toggles that reset
            // changes.
            settingsList.updateItem(5);
            settingsList.updateItem(6);
        }
        Display.getDisplay(this).setCurrent(settingsList);
        // The result alert returns to the settings menu once dismissed.
        Alert notification = new Alert("Info", confirm
                    ? "Settings have been reset to default" : "Master reset cancelled",
                null, AlertType.INFO);
        notification.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(notification, settingsList);
    }

    public void dataFolderSelect(boolean confirm) {
        // The data folder counts as asked for on both answers, so the sensor entries stop
        // prompting either way.
        Settings.setDataFolderAsked(true);
        if (confirm) {
            // Caller 1 makes the folder form's back command return to the current state's screen
            // instead of settings.
            Display.getDisplay(this).setCurrent(
                getFileSelector(1));
            return;
        }
        refreshState();
    }

    /**
     * State 11 shows "Sending Shutdown" unless the midlet is already exiting in state 6.
     */
    private void shutdown() {
        if (state != 6) {
            setState(11);
        }
        refreshState();
        // A live connection is closed; in state 6 its end then destroys the midlet.
        if (connection != null) {
            disconnect();
        }
    }

    private synchronized void exitApp() {
        // The exit state is set first so later commands and state changes are ignored.
        // notifyDestroyed is reached here only when no connection is open; otherwise the
        // connection is closed and its end destroys the midlet.
        setState(6);
        if (connection != null) {
            shutdown();
            return;
        }
        notifyDestroyed();
    }

    // Once the exit state (6) is reached it is never left
    synchronized void setState(int state) {
        if (this.state != 6) {
            this.state = state;
        }
    }

    public void viewLogScreen() {
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean val) {
        debugMode = val;
    }

    /**
     * Static helper that sets the midlet's private timer fields through self. It can be called
     * again to restart the refresh.
     */
    static void startRefreshTimer(VeloComputerMidlet self) {
            // Any previous refresh timer is cancelled so only one runs. Its delay and period are
            // both getVoltageRequestPeriod() milliseconds.
            if (self.refreshTimer != null) {
                self.refreshTimer.cancel();
                self.refreshTimer = null;
            }
            if (self.refreshTask != null) {
                self.refreshTask.cancel();
                self.refreshTask = null;
            }
            self.refreshTask = new ScreenTask(self);
            self.refreshTimer = new Timer();
            self.refreshTimer.schedule(self.refreshTask,
                    Settings.getVoltageRequestPeriod(),
                    Settings.getVoltageRequestPeriod());
    }

    /**
     * Creates and starts the thread once. Later calls return the same thread.
     */
    static SensorThread getSensorThread(VeloComputerMidlet self) {
        if (self.sensorThread == null) {
                self.sensorThread = new SensorThread(self);
                self.sensorThread.start();
            }
            return self.sensorThread;
    }

    /**
     * Action 5 drops the mode players only when a controller exists; otherwise manageSounds
     * returns at its guard. Sound stays off for 5000 ms while the battery clip plays.
     */
    static void onBatteryLow(VeloComputerMidlet self) {
        // Mode players are dropped and sound is switched off for 5000 ms while the battery sound
        // plays. SoundSwitchTask receives the value it had before.
        boolean soundWasOn = Settings.isSoundOn();

        self.manageSounds(5);
        Settings.setSoundOn(false);
        self.stopSoundTimer();
        self.soundTask = new SoundSwitchTask(self,
                soundWasOn);
        self.soundTimer = new Timer();
        self.soundTimer.schedule(self.soundTask, 5000);
        try {
            self.player = Manager.createPlayer(
                    self.getClass().getResourceAsStream("/batterylow.mp3"),
                    "audio/mpeg");
            self.player.start();
        } catch (Exception ex) {
        }
        DisplayPanel.setBatteryIconEnabled(true);
    }

    /**
     * Closes the splash clip and cancels the wait timer. The startup path then rebuilds sounds and
     * always reaches the main menu, through the finally block. The exit path goes to exitApp.
     */
    static void finishPlayback(VeloComputerMidlet self,
            boolean startup) {
        if (self.player != null) {
            self.player.close();
            self.player = null;
        }
        self.stopWaitTimer();
        if (startup) {
            try {
                if (Settings.isSoundOn()) {
                    // Action 6 rebuilds the mode controller, but only when sound is on.
                    self.manageSounds(6);
                }
            } catch (Exception ex) {
                self.showError(ex.toString());
            } finally {
                self.setState(0);
                self.mainList.updateMenu(self.sensorUrl,
                        self.sensorName);
                self.display(self.mainList);
                self.splashScreen = null;
            }
        } else {
            self.exitApp();
        }
    }

    /**
     * Sends "b" and then "c". Each send refreshes the state's screen, and the speed state is reset
     * afterwards.
     */
    static void sendResetRequest(VeloComputerMidlet self) {
        self.sendAction("b");
        self.sendAction("c");
        SensorData.resetSpeedState();
        System.out.println("Reset request sent");
    }

    int getState() {
        return state;
    }

    void showMainMenu() {
        mainList.updateMenu(sensorUrl, sensorName);
        display(mainList);
    }

    /**
     * A session calls this with false once its link has ended, so the midlet forgets it and a
     * later connect opens a new one.
     */
    void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) {
            connection = null;
        }
    }

    boolean isConnected() {
        return connected;
    }

    Worker getConnectionListener() {
        return connection;
    }

    String getConnectionUrl() {
        return sensorUrl;
    }

    void setConnectionUrl(String url) {
        sensorUrl = url;
    }

    LogSink getLogger() {
        return logger;
    }

    Player getPlayer() {
        return player;
    }

    void setPlayer(Player player) {
        this.player = player;
    }

    int getPacketCount() {
        return counter;
    }

    void incrementPacketCount() {
        counter++;
    }

    void setPacketCount(int count) {
        counter = count;
    }

    int getCalibrationStep() {
        return calibrationStep;
    }

    void setCalibrationStep(int step) {
        calibrationStep = step;
    }

    CalibrationForm getWheelSizeEditor() {
        return getDistanceForm();
    }

    boolean isTagSent() {
        return tagSent;
    }

    void setTagSent(boolean sent) {
        tagSent = sent;
    }

    /**
     * Asking for the lock also creates and starts the sensor thread if it does not exist yet.
     */
    Object getProcessingLock() {
        return getSensorThread(this);
    }

    SensorThread getBackgroundThread() {
        return sensorThread;
    }

    void setBackgroundThread(SensorThread thread) {
        sensorThread = thread;
    }

    /**
     * Goes through the static finishPlayback with this midlet. True leads to the main menu and
     * false to exit.
     */
    void switchMode(boolean startup) {
        finishPlayback(this, startup);
    }

    /**
     * Asks the sensor for its next data packet.
     */
    void requestData() {
        sendAction("c");
    }

    /**
     * Asks the sensor for its voltage and configuration.
     */
    void requestVoltage() {
        sendAction("v");
    }

    /**
     * Starts or restarts the periodic refresh timer.
     */
    void onConnected() {
        startRefreshTimer(this);
    }

    /**
     * Starts the accelerometer on the first call only; later calls reuse it.
     */
    void startPowerTracking() {
        getAccelerometer();
    }

    /**
     * Watchdog: when no data packet came since the previous run, the sensor is asked to restart.
     */
    void runWatchdog() {
        // Example: if the counter reads 40 on two runs in a row, a reset is requested. If it reads
        // 45 after 40, nothing is sent and 45 is stored. On the first run the stored -1 differs
        // from any counter value that has not gone negative.
        if (counter == watchdogCount) {
            sendResetRequest(this);
        }
        watchdogCount = counter;
    }

    void onLowVoltage() {
        onBatteryLow(this);
    }

    /**
     * Stops the watchdog and the refresh timer only. The sound and wait timers keep running.
     */
    void stopPolling() {
        stopWatchdog();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    void stopRecording() {
        SensorData.setRecording(false);
        // The log file is closed whatever the log setting is.
        fileLogger.closeFile();
    }

    /**
     * Closes only the shared clip player. The mode controller and the timers are left as they are.
     */
    void releaseResources() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
