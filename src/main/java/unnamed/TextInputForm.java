/*
 * Form with one text field and Cancel and Save commands, all handled by the given listener;
 * getText reads the field's current string.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class TextInputForm extends Form {

  // Cancel and Save are handled by the given command listener.
  private final Command cancelCommand = new Command("Cancel", Command.BACK, 0);
  private final Command saveCommand = new Command("Save", Command.OK, 1);
  private TextField textField;

  private TextInputForm(FolderBrowser parent, String title, CommandListener listener, byte dummy) {
    super(title);
    // The field holds at most 10 characters of any kind, and the TextField enforces the limit
    // itself.
    this.textField = new TextField("", "", 10, TextField.ANY);
    this.append(this.textField);
    this.addCommand(this.cancelCommand);
    this.addCommand(this.saveCommand);
    this.setCommandListener(listener);
  }

  static String getText(TextInputForm tif) {
    return tif.textField.getString();
  }

  TextInputForm(FolderBrowser parent, String title, CommandListener listener) {
    this(parent, title, listener, (byte) 0);
  }
}
