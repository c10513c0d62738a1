package unnamed;

import java.util.TimerTask;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Periodic playback task that switches back to the default player for the selected sound mode.
 *
 */
final class PlaybackTask extends TimerTask {

	/** Owning controller */
	private final ModeController owner;

	PlaybackTask(ModeController owner) {
		this.owner = owner;
	}

	/** Perform periodic checks and enforce playback state invariants. */
	public final void run() {
		// State 0 is cleared on every tick, before the early-return checks.
		ModeController.clearState(owner, 0);

		if (ModeController.getMode(owner) == ModeController.getState(owner) || ModeController.getPlayer(owner) == null
				|| ModeController.getPlayer(owner).getState() == Player.CLOSED) {
			return;
		}

		try {
			// switch back to the default player
			ModeController.getPlayer(owner).deallocate();
			try {
				// Seek failures are tolerated; any other exception ends this run.
				ModeController.getPlayer(owner).setMediaTime(-1L);
			} catch (MediaException e) {
				// not seekable, continue from current position
			}

			ModeController.setPlayer(owner, ModeController.createDefaultPlayer(owner, 0));

			if (ModeController.getPlayer(owner) != null) {
				// The default player plays once, not in a loop.
				ModeController.getPlayer(owner).setLoopCount(1);
				ModeController.getPlayer(owner).start();
			}

			ModeController.clearMode(owner, 0);
		} catch (Exception e) {
			// Exceptions are swallowed because an uncaught one would end the Timer thread and stop
			// later runs.
			return;
		}
	}
}
