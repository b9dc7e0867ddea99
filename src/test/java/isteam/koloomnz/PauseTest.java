/*
 * Checks each way the game pauses: Back on a plain canvas, the Nokia soft key, another screen
 * being shown, and the phone pausing the MIDlet. A pause from the canvas must leave the menu
 * current with Continue selected. Continue must bring the canvas back with the field kept and the
 * koloomn falling by itself again. These games come from Phone.newGame, not newFrozenGame, so
 * their animation thread still runs.
 */
package isteam.koloomnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Pausing the game from its canvas or the phone, and Continue. */
public class PauseTest {

    static void assertPausedBehindMenuWithContinueSelected( KolGame game ) throws Exception {
        Phone.waitForDisplay();
        assertTrue( game.isPaused() );
        assertSame( Phone.menu(), Phone.current() );
        assertEquals( "Continue", Phone.menu().getString( Phone.menu().getSelectedIndex() ) );
    }

    /** Waits, up to a generous time, for the falling koloomn to move down a row by itself. */
    static boolean falls( KolGame game ) throws Exception {
        Koloomn koloomn = Phone.koloomn( game );
        // Stops once a new koloomn has replaced the old one or the old one has left row 0; 600
        // sleeps of 50 ms cap the wait at 30 seconds.
        for ( int i = 0; i < 600 && koloomn == Phone.koloomn( game ) && koloomn.top == 0; ++i )
            Thread.sleep( 50 );
        return koloomn != Phone.koloomn( game ) || koloomn.top > 0;
    }

    @Test
    public void backCommandOfThePlainCanvasPausesAndContinueResumes() throws Exception {
        KolGame game = Phone.newGame();
        CloseableCanvas plain = new CloseableCanvas( "Back" );
        // The plain canvas gets the game as its delegate, and its Back command is then sent
        // straight to commandAction.
        plain.setDelegate( game );
        // A marker box, checked after Continue, shows that the field was kept.
        game.box[0][14] = 1;

        plain.commandAction( new Command( "Back", Command.BACK, 1 ), plain );
        assertPausedBehindMenuWithContinueSelected( game );

        Phone.select( Phone.menu(), "Continue" );
        Phone.waitForDisplay();
        assertSame( game.getCanvas(), Phone.current() );
        assertFalse( game.isPaused() );
        assertEquals( 1, game.box[0][14] );
        assertTrue( falls( game ) );
    }

    @Test
    public void softKeyOfTheNokiaCanvasPauses() throws Exception {
        KolGame game = Phone.newGame();
        ( ( NokiaCloseableCanvas )game.getCanvas() ).keyPressed( -6 );
        assertPausedBehindMenuWithContinueSelected( game );
    }

    @Test
    public void hidingTheCanvasPauses() throws Exception {
        KolGame game = Phone.newGame();
        Phone.show( new TextScreen( Phone.midlet(), "", "Back" ) );
        assertTrue( game.isPaused() );
    }

    @Test
    public void thePhonePausingAndStartingTheMidletGoesOnWithTheGame() throws Exception {
        KolGame game = Phone.newGame();
        Phone.midlet().pauseApp();
        Phone.midlet().startApp();
        Phone.waitForDisplay();
        // A key press after the restart shows the game takes input again; falls then shows its
        // thread is running.
        game.keyPressed( game.getCanvas().getKeyCode( Canvas.LEFT ) );
        assertTrue( falls( game ) );
    }
}
