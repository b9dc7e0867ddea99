/*
 * Starts the app and checks that the first screen is the splash and that the main menu lists its
 * items in order. It then shows a fresh splash and checks that a key press brings back the menu.
 */
package isteam.koloomnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The start: the splash, then the main menu. */
public class StartUpTest {

    @Test
    public void theSplashLeadsToTheMainMenu() throws Exception {
        Phone.midlet();
        assertTrue( Phone.firstScreen instanceof SplashScreen );

        MainMenu menu = Phone.menu();
        assertEquals( "Koloomnz", menu.getTitle() );
        // A Continue item, when present, sits first and shifts the rest down by one.
        int first = menu.getString( 0 ).equals( "Continue" ) ? 1 : 0;
        String[] items = { "New game", "Settings", "Highscores", "Instructions", "About" };
        assertEquals( first + items.length, menu.size() );
        for ( int i = 0; i < items.length; ++i )
            assertEquals( items[i], menu.getString( first + i ) );
    }

    @Test
    public void aKeyDismissesTheSplash() throws Exception {
        SplashScreen splash = new SplashScreen( Phone.midlet(), Phone.menu() );
        Phone.show( splash );
        splash.start();

        splash.keyPressed( Canvas.KEY_NUM5 );
        Phone.waitForDisplay();
        assertSame( Phone.menu(), Phone.current() );
    }
}
