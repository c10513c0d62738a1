package unnamed;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Performs the calibration of the wheel sensor. Either a preset distance is
 * used or the user specifies a custom distance, and the time is measured with
 * a stopwatch.<br>
 * Additionally, the wheel ratio is shown and can be revised.
 */
public final class CalibrationForm extends Form implements ItemStateListener {

	private ChoiceGroup presetChoice;

	private StringItem timeItem;

	private TextField distanceField;

	private StringItem ratioItem;

	private TextField ratioField;

	public final Command backCommand = new Command("Back", Command.BACK, 0);

	public final Command saveCommand = new Command("Save", Command.OK, 2);

	public final Command startCommand = new Command("Start", Command.SCREEN, 1);

	public final Command stopCommand = new Command("Stop", Command.SCREEN, 1);

	private long elapsedMillis;

	/**
	 * Timer to update the time on the form
	 */

	private Timer timer;

	/**
	 * Task run by the timer to update the time on the form
	 */

	private TimerTask timerTask;

	/**
	 * Timestamp of when "Start" was pressed
	 */

	private Date startTime;

	public CalibrationForm(final CommandListener listener) {
		super("Calibrate sensor");
		new StringItem("Distance:", "0.0");
		timeItem = new StringItem("Time:", "00:00:00.0");
		new StringItem("Velocity:", "0.0");

		// Preset 0 is a fixed distance. Only index 1 lets the user type a distance.
		presetChoice = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, new String[] {
				"Tennis crt 11m 36ft",
				"Custom (m)" }, new Image[] { null, null });
		presetChoice.setSelectedFlags(new boolean[] { true, false });

		append(presetChoice);

		// Starts uneditable because preset 0 is selected. itemStateChanged unlocks it.
		distanceField = new TextField(null, null, 20, TextField.NUMERIC
				| TextField.UNEDITABLE);

		append(distanceField);

		append(timeItem);

		// shows ratio
		ratioItem = new StringItem("Wheel ratio", String
				.valueOf(Settings.getWheelCircumference()));

		append(ratioItem);

		ratioField = new TextField(null, String.valueOf(Settings
				.getWheelCircumference()), 20, TextField.DECIMAL);

		append(ratioField);

		setCommandListener(listener);

		setItemStateListener(this);

		addCommand(backCommand);

		addCommand(startCommand);

		addCommand(saveCommand);

	}

	/**
	 * Applies the selected calibration distance in meters.
	 * 
	 * @throws NumberFormatException
	 *             if the custom distance fails to parse or is < 10 or > 100
	 */
	public void applyDistance() {
		int index = presetChoice.getSelectedIndex();
		float distance;
		if (index == 0) {
			// The fixed distance still goes through the range check below; 10.97 passes because it
			// is above 10.
			distance = 10.97f;
		} else {
			// An empty field makes parseFloat throw NumberFormatException, the same exception the
			// range check uses.
			distance = Float.parseFloat(distanceField.getString());
		}
		// define a solid range for allowed distance (10-100M)
		if ((distance < 10) || (distance > 100)) {
			throw new NumberFormatException("Wrong Calibration distance value");
		}
		Settings.setCalibrationDistance(distance);
	}

	/**
	 * sets the user specified ratio. Useful for fine tuning in case the
	 * difference must be manually applied.
	 * 
	 * @throws NumberFormatException
	 *             if the input value exceeds the range
	 */
	public void applyRatio() {
		// Accepted range is 50 to 2000 inclusive. Both a parse failure and an out-of-range value
		// throw NumberFormatException before anything is stored.
		int ratio = Integer.parseInt(ratioField.getString());
		if ((ratio > 2000) || (ratio < 50)) {
			throw new NumberFormatException("Wrong Calibration distance value");
		}
		// reset the text displaying the revised value
		ratioItem.setText(ratioField.getString());
		Settings.setWheelCircumference(ratio);
	}

	/**
	 * Handles Start and Stop: Start resets the elapsed time and schedules a
	 * task every 300 ms, Stop cancels the timer and the task.
	 */
	public void handleCommand(final Command command) {
		// Start removes itself and Save, so no second timer can be created and nothing can be
		// saved while timing runs.
		if (command == startCommand) {
			removeCommand(startCommand);
			removeCommand(saveCommand);
			addCommand(stopCommand);
			this.elapsedMillis = 0L;
			this.startTime = new Date();
			this.timerTask = new ElapsedTimeTask(this);
			this.timer = new Timer();
			// First tick after 300 ms, then every 300 ms.
			timer.schedule(timerTask, 300L, 300L);
		} else if (command == stopCommand) {
			removeCommand(stopCommand);
			addCommand(saveCommand);
			addCommand(startCommand);
			synchronized(timer)
			{
				if (this.timer != null) {
					this.timer.cancel();
					this.timer = null;
				}
			}
			synchronized(timerTask)
			{
				if (this.timerTask != null) {
					this.timerTask.cancel();
					this.timerTask = null;
				}
			}
		}
	}

	/**
	 * Shows the elapsed time.
	 */
	public void refreshTime() {
		// elapsedMillis is written by the timer task through setElapsedMillis, not by this form.
		timeItem.setText(Settings.formatElapsedTime(elapsedMillis));
	}

	/**
	 * Sets the distance that will be used in the subsequenct calculations.
	 * Whenever the item <i>distance</i> is selected as the source of the
	 * distance value in the drop-down menu, key in a manual distance must be
	 * possible.
	 */
	public void itemStateChanged(final Item item) {
		if (item instanceof ChoiceGroup) {
			if (presetChoice.getSelectedIndex() == 1) {
				distanceField.setConstraints(TextField.DECIMAL);
			} else {
				// Leaving custom mode clears the typed value and locks the field again.
				distanceField.setString(null);
				distanceField.setConstraints(TextField.ANY | TextField.DECIMAL
						| TextField.UNEDITABLE);
			}
		}
	}

	public void setWheelRatio(final long ratio) {
		ratioItem.setText(String.valueOf(ratio));
		ratioField.setString(String.valueOf(ratio));
	}

	/**
	 * Static accessors used by the timer task to reach the private timing state.
	 */
	static long setElapsedMillis(final CalibrationForm form, final long elapsedMillis) {
		form.elapsedMillis = elapsedMillis;
		return elapsedMillis;
	}

	static Date getStartTime(final CalibrationForm form) {
		return form.startTime;
	}
}
