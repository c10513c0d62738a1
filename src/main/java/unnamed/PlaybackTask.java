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
		owner.clearState(0);

		if (owner.getMode() == owner.getState2() || owner.getPlayer() == null
				|| owner.getPlayer().getState() == Player.CLOSED) {
			return;
		}

		try {
			// switch back to the default player
			owner.getPlayer().deallocate();
			try {
				// Seek failures are tolerated; any other exception ends this run.
				owner.getPlayer().setMediaTime(-1L);
			} catch (MediaException e) {
				// not seekable, continue from current position
			}

			owner.setPlayer(owner.createDefaultPlayer(0));

			if (owner.getPlayer() != null) {
				// The default player plays once, not in a loop.
				owner.getPlayer().setLoopCount(1);
				owner.getPlayer().start();
			}

			owner.clearMode(0);
		} catch (Exception e) {
			// Exceptions are swallowed because an uncaught one would end the Timer thread and stop
			// later runs.
			return;
		}
	}
}
