/*
 * Builds a read-only text screen. Type 1 loads the bundled help text, type 2 is retitled About
 * with fixed credits, and any other type shows an empty Help form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form {

	public static final Command backCommand = new Command("Back", Command.BACK, 0);

	public HelpForm(int formType) {
		super("Help");

		String text = "";

		switch (formType) {
		case 1: //help
			text = ResourceLoader.getInstance().readResource("/help.txt");
			break;
		case 2: //about
			setTitle("About");
			text = "VeloComputer(TM) v5.0 www.ridetracker.example\n" +
				"Copyright (C) 2009 Sample Software Inc.\n" +
				"Patent pending";
			break;
		}

		append(text);
		addCommand(backCommand);
	}

}
