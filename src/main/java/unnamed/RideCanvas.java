/*
 * Main ride screen: painting is delegated to the layout manager, and commands swap Start and Stop
 * to track the paused state. Key presses flush the smoother, calibrate power, or switch the static
 * displayMode and repaint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import somo.phone.core.VeloComputerMidlet;

/**
 * Main Rider UI.
 * Includes commands: start/stop, reset, settings and disconnect
 *
 */
public final class RideCanvas extends Canvas {

	public static Command startCommand = new Command("Start", Command.OK, 1);
	public static Command stopCommand = new Command("Stop", Command.OK, 1);
	public static Command resetCommand = new Command("Reset", Command.SCREEN, 2);
	public static Command settingsCommand = new Command("Settings", Command.SCREEN, 3);
	public static Command disconnectCommand = new Command("Disconnect", Command.SCREEN, 4);
	
	public static volatile byte displayMode = 0;
	
	private boolean paused; // has the app been paused
	private boolean toggled = false;

	public RideCanvas(VeloComputerMidlet midlet) {
		// The static command is replaced, so an Exit label in observer mode 2 persists for
		// canvases created later.
		if (midlet.getObserverMode() == 2)
			disconnectCommand = new Command("Exit", Command.SCREEN, 4);
		addCommand(disconnectCommand);
		addCommand(startCommand);
		addCommand(resetCommand);
		addCommand(settingsCommand);
	}

	public final void paint(Graphics g) {
		LayoutManager.paintLayout(g);
		g.setColor(0x00FF0000);
	}

	/**
	 * Assume Midlet as CommandListener
	 */
	public final void handleCommand(Command command) {
		if (command.equals(startCommand)) {
			removeCommand(startCommand);
			addCommand(stopCommand);
			paused = false;
		}
		else if (command.equals(stopCommand)) {
			removeCommand(stopCommand);
			addCommand(startCommand);
			paused = true;
		} else if (command.equals(resetCommand)) {
			// Totals are cleared in both states; recording is also switched off only while paused.
			SensorData.resetTotals();
			if (paused)
				SensorData.setRecording(false); //to clear the log file in next recording session
		}
	}
		
	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == FIRE || keyCode == '5') { //number 5 in keypad
			SensorSmoother.flush();
		}
		else if (((action == LEFT) || (keyCode ==  '4')) && (PowerModel.getPowerMode() == 1)) {
			PowerModel.calibrate();
		}
		else if ((action == RIGHT) || (keyCode == '6') || (action == UP) || (keyCode == '2') || (action == DOWN) || (keyCode == '8') ||
				(keyCode == '1') || (keyCode == '3') || (keyCode == '7') || (keyCode == '9') || (keyCode == '0')) {
			//switch between display modes 0 and 1
			if (displayMode == 1)
				displayMode = 0;
			else
				displayMode = 1;
			repaint();
		}
		else if (keyCode == '*' && (PowerModel.getPowerMode() != 0)) {
			displayMode = 2;
			repaint();
		}
		else if (keyCode == '#') {
			// '#' toggles exactly like the digit keys above.
			if (displayMode == 1)
				displayMode = 0;
			else
				displayMode = 1;
			repaint();
		}	
	}
	

}
