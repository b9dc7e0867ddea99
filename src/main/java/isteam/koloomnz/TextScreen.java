package isteam.koloomnz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** Display a screen with some text */
public class TextScreen extends Form implements CommandListener {
    /** The midlet associated with this text screen */
    private final KoloomnzMIDlet m_midlet;

    /** Initialise text screen */
    public TextScreen(KoloomnzMIDlet midlet, String title, String leftCommand) {
        super(title);
        m_midlet = midlet;

        // The single command is the only way out of the screen, whatever label the caller gives
        // it.
        addCommand(new Command(leftCommand, Command.BACK, 1));
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Every command closes the screen; the command and displayable are not inspected.
        m_midlet.textScreenClose();
    }
}
