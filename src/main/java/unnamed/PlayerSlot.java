package unnamed;

import javax.microedition.media.Player;

/**
 * Encapsulates a player and its associated state.
 * Ensures proper release/initialization of Player resources.
 *
 */
final class PlayerSlot {

	private Player player;
	private int index;
	private ModeController owner;

	/** sound library used to create the player */
	private final SoundLibrary library;

	/** Bind this slot to a library and index. */
	public PlayerSlot(ModeController owner, int index, SoundLibrary library) throws Exception {
		this.library = library;
		this.owner = owner;
		this.index = index;
		// The sound name comes from the mode index, so the library must hold an entry for every
		// mode name.
		this.player = library.createPlayer(ModeController.modeName(index));
		this.player.realize();
		// -1 makes the player loop indefinitely once started.
		this.player.setLoopCount(-1);
	}

	/** Get Player instance associated with this slot (may be null if released). */
	public final Player getPlayer() {
		return this.player;
	}

	/** Release Player resources (close). */
	public final void release() {
		try {
			if (this.player != null) {
				// The player is closed only if it is not already closed.
				if (this.player.getState() != Player.CLOSED) {
					this.player.close();
				}
				// The reference is cleared only after close succeeds. If close throws, the player
				// stays set and the error goes to the owner.
				this.player = null;
			}
		} catch (Exception e) {
			owner.reportError(e);
		}
	}

	/** Mode index this slot represents. */
	public final int getIndex() {
		return index;
	}
}
