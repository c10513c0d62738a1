package somo.phone.core;

import java.util.TimerTask;

import unnamed.Settings;

/**
 * Timer task that closes the current audio player and stores
 * the given sound flag in the settings.
 */
final class SoundOffTask extends TimerTask {

    private final VeloComputerMidlet midlet;
    private final boolean enabled;

    SoundOffTask(VeloComputerMidlet midlet, boolean enabled) {
        this.midlet = midlet;
        this.enabled = enabled;
    }

    public final void run() {
        try {
            // The player is closed and cleared only when one exists.
            if (midlet.getPlayer() != null) {
                midlet.getPlayer().close();
                midlet.setPlayer(null);
            }
            // The setting is written even without a player, but is skipped if closing throws,
            // since any exception ends the task silently.
            Settings.setSoundOn(enabled);
        } catch (Exception ignored) {
        }
    }
}
