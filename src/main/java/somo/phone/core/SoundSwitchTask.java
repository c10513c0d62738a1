package somo.phone.core;

import java.util.TimerTask;

import unnamed.DisplayPanel;
import unnamed.Settings;

/**
 * Timer task that disables the battery icon and closes the current audio player.
 * When enabled, it also switches sound off in the settings and switches the sounds.
 */
final class SoundSwitchTask extends TimerTask {

    private final VeloComputerMidlet midlet;
    private final boolean enabled;

    SoundSwitchTask(VeloComputerMidlet midlet, boolean enabled) {
        this.midlet = midlet;
        this.enabled = enabled;
    }

    public final void run() {
        try {
            // The icon is disabled whatever the flag is.
            DisplayPanel.setBatteryIconEnabled(false);
            if (midlet.getPlayer() != null) {
                midlet.getPlayer().close();
                midlet.setPlayer(null);
            }
            // Only with the flag set is sound switched off in the settings and the sounds switched.
            // Any exception skips the remaining steps without notice.
            if (enabled) {
                Settings.setSoundOn(false);
                midlet.manageSounds(6);
            }
        } catch (Exception ignored) {
        }
    }
}
