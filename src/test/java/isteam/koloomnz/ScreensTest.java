/*
 * Opens the Instructions and About screens from the main menu, checks their title and first item's
 * text, and checks that their command returns to the menu. It also builds a MainMenu with a new
 * GameEffects, for a phone without sound or vibration, and checks that the menu then lists four
 * items, starting with New game and Highscores.
 */
package isteam.koloomnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The text screens of the menu, and the menu of a phone without effects. */
public class ScreensTest {

    /** Opens a menu item's text screen, returns its title and text, and goes back to the menu. */
    static String openAndClose( String item ) throws Exception {
        TextScreen screen = ( TextScreen )Phone.openFromMenu( item );
        // Title and text are joined with "|" so one string carries both.
        String text = screen.getTitle() + "|" + ( ( StringItem )screen.get( 0 ) ).getText();

        screen.commandAction( null, screen );
        Phone.waitForDisplay();
        assertSame( Phone.menu(), Phone.current() );
        return text;
    }

    @Test
    public void instructionsNameThePhonesKeys() throws Exception {
        String text = openAndClose( "Instructions" );
        Canvas canvas = new CloseableCanvas( "" );

        assertTrue( text.startsWith( "Instructions|Koloomnz is another variation" ) );
        // The key names come from a canvas made here, so the check holds for whatever keys the
        // phone maps to UP and FIRE.
        assertTrue( text.indexOf( "Use the " + canvas.getKeyName( canvas.getKeyCode( Canvas.UP ) ) + " or "
            + canvas.getKeyName( canvas.getKeyCode( Canvas.FIRE ) ) + " keys" ) > 0 );
        assertTrue( text.indexOf( "Use 'Continue' to return" ) > 0 );
    }

    @Test
    public void aboutShowsNameVersionAndVendor() throws Exception {
        assertEquals( "About|Koloomnz\nVersion 1.0.0\nisteam", openAndClose( "About" ) );
    }

    @Test
    public void withoutSoundOrVibrationTheMenuHasNoSettings() throws Exception {
        KolDictionary dictionary = ( KolDictionary )Phone.field( Phone.midlet(), "m_dictionary" );
        MainMenu menu = new MainMenu( Phone.midlet(), dictionary, new GameEffects() );

        // With no settings item the menu has four items; only the first two are checked by name.
        assertEquals( 4, menu.size() );
        assertEquals( "New game", menu.getString( 0 ) );
        assertEquals( "Highscores", menu.getString( 1 ) );
    }
}
