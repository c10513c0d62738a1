/*
 * Builds a titled Form whose commands go to the midlet, which is set as its command listener.
 */
package somo.phone.core;

import javax.microedition.lcdui.Form;

/**
 * The form the wait screens show, with the midlet as its command listener.
 */
final class WaitForm extends Form {

    WaitForm(VeloComputerMidlet midlet, String title) {
        super(title);
        setCommandListener(midlet);
    }
}
