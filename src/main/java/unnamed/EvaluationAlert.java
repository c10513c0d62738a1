package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import somo.phone.core.StateListener;
import somo.phone.core.VeloComputerMidlet;
import somo.phone.core.Worker;

/**
 * Alert of an evaluation copy, shown when the trial timer fires. Dismissing it
 * resumes the midlet.
 */
public final class EvaluationAlert extends Alert implements CommandListener,
		StateListener {

	private VeloComputerMidlet midlet;

	/**
	 * The alert instance.
	 */
	private static EvaluationAlert instance;

	/**
	 * Screen shown before the alert.
	 */
	private static Displayable previousScreen;

	/**
	 * The timer that triggers the alert
	 */
	private IdleTimer trialTimer;

	/**
	 * Creates the alert and starts its timer.
	 * 
	 * @param midlet
	 */
	private EvaluationAlert(final VeloComputerMidlet midlet) {
		super("Evaluation copy");
		// FOREVER keeps the alert up until it is dismissed, so commandAction is the only way back.
		setTimeout(Alert.FOREVER);
		setString("Login to bikeshop.example / Downloads to purchase a full version");
		setType(AlertType.INFO);
		this.midlet = midlet;
		this.setCommandListener(this);
		trialTimer = new IdleTimer(this);
		trialTimer.start2();
	}

	public static void show(final VeloComputerMidlet midlet) {
		// Each call builds a new alert with its own started timer.
		instance = new EvaluationAlert(midlet);
	}

	/**
	 * The current screen is recorded before the alert replaces it, so dismissing can return there.
	 */
	public void update(final Worker worker) {
		midlet.pause();
		previousScreen = midlet.getCurrent();
		midlet.display(this);
	}

	public void commandAction(final Command command,
			final Displayable displayable) {
		if (command == Alert.DISMISS_COMMAND) {
			midlet.resume();
			// Rearms the timer, so the alert comes back after the next period.
			trialTimer.scheduleTask();
			midlet.display(previousScreen);
		}
	}
}
