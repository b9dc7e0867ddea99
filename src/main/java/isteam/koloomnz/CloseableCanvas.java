/*
 * Adapts an LCDUI Canvas to the game by forwarding its paint, key, hide and command callbacks
 * unchanged to the KolGame passed to setDelegate.
 */
package isteam.koloomnz;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The class CloseableCanvas implements the top-level Canvas used by the game. 
 *
 */

class CloseableCanvas extends Canvas
    implements CommandListener, SettableDelegate {

    /**
     * Stays null until setDelegate is called, so the delegate must be set before the canvas is
     * shown or any callback arrives.
     */
    private KolGame m_game = null;

    CloseableCanvas(String closeLabel) {
        addCommand(new Command(closeLabel, Command.BACK, 1));
        setCommandListener(this);
    }

    public void setDelegate(KolGame delegate) {
        m_game = delegate;
    }

    /**
     * Runs when the canvas leaves the screen, so the game pauses.
     */
    public void hideNotify() {
        m_game.pause();
    }

    public void keyPressed(int keyCode) {
        m_game.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        m_game.keyReleased(keyCode);
    }

    public void paint(Graphics g) {
        m_game.paint(g);
    }

    /**
     * The command and displayable are ignored; the BACK command added in the constructor is the
     * only one, so any command means close.
     */
    public void commandAction(Command c, Displayable d) {
        m_game.closePressed();
    }
}
