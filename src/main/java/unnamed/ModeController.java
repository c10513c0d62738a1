/*
 * Plays a sound for the rider's current mode, chosen from speed and grade. updateMode moves the
 * state between sleep, idle, accelerate, decelerate and coasting, then calls applyMode, which
 * stops the previous sound and starts the new one. Coasting has one sound per level of
 * Settings.getModel(), indexed as 10 plus the level. lastMode records the index last applied, so
 * an unchanged mode is not restarted. loadPlayers preloads slots that createPlayer reuses while
 * they stay open, and the static helpers let other package classes read and reset the state and
 * player.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import somo.phone.core.VeloComputerMidlet;

public final class ModeController {
    private static final int MODE_SLEEP = 0;
    private static final int MODE_IDLE = 1;
    private static final int MODE_ACCELERATE = 2;
    private static final int MODE_DECELERATE = 3;
    private static final int MODE_COASTING = 4;
    /**
     * A coasting sound index is this plus the level: level 0 is 10, which modeName turns into
     * coasting1.
     */
    private static final int MODE_ROLL_BASE_INDEX = 10;
    /**
     * Indexed by state in loadPlayers. The six rows cover every state from 0 to 4, and each row
     * preloads the same three sounds.
     */
    private static final int[][] modeTable = {
        {MODE_DECELERATE, MODE_ACCELERATE, MODE_IDLE},
        {MODE_DECELERATE, MODE_ACCELERATE, MODE_IDLE},
        {MODE_DECELERATE, MODE_ACCELERATE, MODE_IDLE},
        {MODE_DECELERATE, MODE_ACCELERATE, MODE_IDLE},
        {MODE_DECELERATE, MODE_ACCELERATE, MODE_IDLE},
        {MODE_DECELERATE, MODE_ACCELERATE, MODE_IDLE}
    };
    private int state;
    /**
     * The sound index last applied: 0 to 3 for the non-coasting modes, 10 and up for coasting
     * levels.
     */
    private int lastMode;
    private Player player;
    private PlayerSlot[] players;
    private VeloComputerMidlet midlet;
    private Timer timer;
    private TimerTask timerTask;
    private volatile String resourceDir;
    private final SoundLibrary mediaSource;

    public ModeController(VeloComputerMidlet midlet, SoundLibrary mediaSource) {
        this.mediaSource = mediaSource;
        this.state = 0;
        this.lastMode = 0;
        this.timer = null;
        this.midlet = midlet;
        this.players = null;
        this.player = null;
        this.resourceDir = "/";
    }

    public final synchronized void loadPlayers() throws LoadException {
        try {
            players = createPlayers(modeTable[state]);
        } catch (Exception e) {
            releasePlayers();
            throw new LoadException();
        }
    }

    /**
     * Builds and releases an idle slot from the root directory to test whether playback works. Any
     * Throwable gives false, and the previous directory is restored either way.
     */
    public final boolean probe() {
        String savedRoot = resourceDir;
        resourceDir = "/";
        try {
            PlayerSlot slot = new PlayerSlot(this, MODE_IDLE, mediaSource);
            slot.release();
        } catch (Throwable t) {
            return false;
        } finally {
            resourceDir = savedRoot;
        }
        return true;
    }

    /**
     * Unlike probe, this leaves resourceDir set to root. It reports one line per sound: the four
     * non-coasting modes, then coasting1 up to the zone count, then cadence sounds only when power
     * mode is 2.
     */
    public final String scanResources(String root) {
        resourceDir = root;
        StringBuffer result = new StringBuffer();
        try {
            PlayerSlot slot = null;
            for (int i = 0; i < MODE_COASTING; i++) {
                try {
                    slot = new PlayerSlot(this, i, mediaSource);
                    Player p = slot.getPlayer();
                    p.close();
                    result.append(modeName(i) + " loaded\n");
                } catch (Exception e) {
                    result.append(modeName(i) + " missing\n");
                }
            }
            for (int i = 0; i < Settings.getModel().getZoneCount(); i++) {
                try {
                    slot = new PlayerSlot(this, i + MODE_ROLL_BASE_INDEX, mediaSource);
                    Player p = slot.getPlayer();
                    p.close();
                    result.append("coasting" + (i + 1) + " loaded\n");
                } catch (Exception e) {
                    result.append("coasting" + (i + 1) + " missing\n");
                }
            }
            if (PowerModel.getPowerMode() == 2) {
                for (int i = 0; i < Settings.getCadenceZones().zoneCount(); i++) {
                    try {
                        Player p = mediaSource.createPlayer("cadence" + (i + 1));
                        p.close();
                        result.append("cadence" + (i + 1) + " loaded\n");
                    } catch (Exception e) {
                        result.append("cadence" + (i + 1) + " missing\n");
                    }
                }
            }
        } catch (Exception e) {
            releasePlayers();
        }
        return result.toString();
    }

    /**
     * Coasting in the table maps to index 10, the first level. A slot that fails to build leaves a
     * null entry, which createPlayer and releasePlayers skip.
     */
    private PlayerSlot[] createPlayers(int[] indices) {
        players = new PlayerSlot[indices.length];
        for (int i = 0; i < players.length; i++) {
            try {
                players[i] = new PlayerSlot(this, indices[i] == MODE_COASTING ? MODE_ROLL_BASE_INDEX : indices[i], mediaSource);
            } catch (Exception e) {
            }
        }
        return players;
    }

    public final synchronized void updateMode(float speed, float grade) {
        // At or below the first speed limit, sleep is kept and any other mode drops to idle. Once
        // idle, a one-shot timer is armed with the configured timeout, and only once until it is
        // cancelled.
        if (speed <= Settings.getFilterAlpha()) {
            if (state == MODE_SLEEP) return;
            if (state != MODE_IDLE) {
                state = MODE_IDLE;
                applyMode();
            } else {
                if (timer == null) {
                    timerTask = new PlaybackTask(this);
                    timer = new Timer();
                    timer.schedule(timerTask, Settings.getTimeout());
                }
            }
        } else {
            cancelTimers();
            if (speed <= Settings.getScale()) {
                // Coasting is kept until speed is at least the smooth factor below the scale. With
                // scale 10 and factor 2, speed 9 keeps coasting and speed 8 goes idle.
                if (state != MODE_COASTING || Settings.getSmoothFactor() <= Settings.getScale() - speed) {
                    state = MODE_IDLE;
                    applyMode();
                }
            } else {
                if (grade >= Settings.getThreshold()) {
                    state = MODE_ACCELERATE;
                } else if (grade < Settings.getOffset()) {
                    state = MODE_DECELERATE;
                } else {
                    // Entering coasting from idle needs a speed at least the smooth factor above
                    // the scale. With scale 10 and factor 2, speed 11 stays idle and speed 12
                    // starts coasting.
                    if (state == MODE_IDLE && Settings.getSmoothFactor() > speed - Settings.getScale()) {
                        return;
                    }
                    if (state != MODE_COASTING) {
                        state = MODE_COASTING;
                        Settings.getModel().startCoasting(speed);
                    } else if (!Settings.getModel().updateLevel(speed, Settings.getSmoothFactor())) {
                        return;
                    }
                }
                applyMode();
            }
        }
    }

    /**
     * Nulls both fields so the next idle period arms a fresh timer.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Closes the current player but keeps the reference, and releases every preloaded slot,
     * leaving nulls behind.
     */
    public final void releasePlayers() {
        if (player != null) {
            player.close();
        }
        cancelTimers();
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].release();
                    players[i] = null;
                }
            }
        }
    }

    public final void stopPlayer() {
        cancelTimers();
        // Deallocates rather than closes, so the same player can be started again; a
        // MediaException from setMediaTime is ignored.
        if (player != null && player.getState() != Player.CLOSED) {
            player.deallocate();
            try {
                player.setMediaTime(-1);
            } catch (MediaException e) {
            }
        }
    }

    public final void closePlayer() {
        if (player != null && player.getState() != Player.CLOSED) {
            player.close();
        }
        player = null;
    }

    /**
     * Indices 10 and up give coasting(index-9), so 12 gives coasting3. Mode 4 uses the model's
     * current level, and other values give null.
     */
    public static String modeName(int mode) {
        if (mode < MODE_ROLL_BASE_INDEX) {
            switch (mode) {
                case MODE_SLEEP:
                    return "sleep";
                case MODE_IDLE:
                    return "idle";
                case MODE_ACCELERATE:
                    return "accelerate";
                case MODE_DECELERATE:
                    return "decelerate";
                case MODE_COASTING:
                    return "coasting" + (Settings.getModel().getLevel() + 1) + "";
            }
        } else {
            return "coasting" + (mode - 9) + "";
        }
        return null;
    }

    /**
     * Mode 4 builds a fresh slot for the current level. Any other index, including the 10-plus
     * coasting indices that applyMode passes, reuses an open preloaded slot with that index before
     * building a new one. Any exception yields null.
     */
    private Player createPlayer(int mode) {
        try {
            if (mode == MODE_COASTING) {
                return new PlayerSlot(this, Settings.getModel().getLevel() + MODE_ROLL_BASE_INDEX, mediaSource).getPlayer();
            }
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null && players[i].getIndex() == mode && players[i].getPlayer() != null && players[i].getPlayer().getState() != Player.CLOSED) {
                    return players[i].getPlayer();
                }
            }
            return new PlayerSlot(this, mode, mediaSource).getPlayer();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works in two steps keyed on the target sound, which is the state or, when coasting, 10 plus
     * the level. If the target differs from lastMode, the old player is deallocated when lastMode
     * matches a preloaded slot, keeping that slot reusable, and closed otherwise. Then, unless
     * sleeping, a new player is started when the sound changed or the player is gone. Example:
     * with lastMode 11 and coasting at level 2, the target is 12, so the level-1 sound stops and
     * index 12 starts.
     */
    private void applyMode() {
        int state = this.state;
        int mode = Settings.getModel().getLevel();
        if ((state == MODE_COASTING && ((lastMode >= MODE_ROLL_BASE_INDEX && lastMode != mode + MODE_ROLL_BASE_INDEX) || lastMode < MODE_ROLL_BASE_INDEX)) || (state != MODE_COASTING && lastMode != state)) {
            if (player != null && player.getState() != Player.CLOSED) {
                boolean closed = false;
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null && lastMode == players[i].getIndex()) {
                        player.deallocate();
                        try {
                            player.setMediaTime(-1);
                        } catch (MediaException e) {
                        }
                        closed = true;
                        break;
                    }
                }
                if (!closed) {
                    player.close();
                    player = null;
                }
            }
        }
        if (state != MODE_SLEEP
                && ((state == MODE_COASTING && ((lastMode >= MODE_ROLL_BASE_INDEX && (lastMode != mode + MODE_ROLL_BASE_INDEX || player == null)) || lastMode < MODE_ROLL_BASE_INDEX))
                    || (state != MODE_COASTING && (lastMode != state || player == null)))) {
            try {
                player = createPlayer(state == MODE_COASTING ? mode + MODE_ROLL_BASE_INDEX : state);
                if (player != null && player.getState() != Player.CLOSED) {
                    player.start();
                }
                lastMode = state == MODE_COASTING ? mode + MODE_ROLL_BASE_INDEX : state;
            } catch (Exception e) {
                // On failure lastMode is not updated, so the next call tries the same sound again.
                midlet.handleException(e);
            }
        } else {
            lastMode = state == MODE_COASTING ? mode + MODE_ROLL_BASE_INDEX : state;
        }
    }

    public final void reportError(Exception exception) {
        midlet.handleException(exception);
    }

    /**
     * Ignores its int argument and forces sleep, which updateMode keeps until speed rises above
     * the first limit.
     */
    static int clearState(ModeController controller, int i) {
        controller.state = MODE_SLEEP;
        return MODE_SLEEP;
    }

    static int getMode(ModeController controller) {
        return controller.lastMode;
    }

    static int getState(ModeController controller) {
        return controller.state;
    }

    static Player getPlayer(ModeController controller) {
        return controller.player;
    }

    static Player setPlayer(ModeController controller, Player player) {
        controller.player = player;
        return player;
    }

    /**
     * Ignores mode and always returns the sleep sound's player.
     */
    static Player createDefaultPlayer(ModeController controller, int mode) {
        return controller.createPlayer(MODE_SLEEP);
    }

    /**
     * Resetting lastMode makes the next applyMode treat any non-sleep sound as changed.
     */
    static int clearMode(ModeController controller, int i) {
        controller.lastMode = MODE_SLEEP;
        return MODE_SLEEP;
    }
}
