/*
 * Checks what saveGame writes and loadGame reads back, and when the MIDlet saves by itself. The
 * first test saves once mid-fall and once just after a landing. Each time it starts a new game
 * over the save, loads it, and compares field bytes, score, level and both koloomns. The other
 * tests build a new KoloomnzMIDlet, as a restart would, and read its main menu: "Continue" at
 * index 0 means a saved game was found, and "New game" there means none.
 */
package isteam.koloomnz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The saved game: what is stored, what a new start loads, and Exit saving it. */
public class SaveTest {

    static void assertSameKoloomn( Koloomn expected, Koloomn actual ) {
        assertEquals( expected.left, actual.left );
        assertEquals( expected.top, actual.top );
        assertArrayEquals( expected.box, actual.box );
    }

    @Test
    public void saveGameKeepsFieldScoreLevelAndKoloomnsForLoadGame() throws Exception {
        KolGame game = Phone.newFrozenGame();
        game.newGame( 4 );
        Phone.settle( game );
        // The three reds vanish as a column on level 4, scoring 3 + 4; the blue placed next marks
        // the field to be found after loading.
        GameTest.drop( game, 5, GameTest.RED, GameTest.RED, GameTest.RED );
        game.box[2][14] = GameTest.BLUE;
        // One tick brings in the next koloomn, whose place is then set by hand.
        game.tick();
        Koloomn koloomn = Phone.koloomn( game );
        koloomn.left = 1;
        koloomn.top = 6;
        Koloomn next = ( Koloomn )Phone.field( game, "m_next" );
        // Taken before saving, to compare with the field after loading.
        byte[] field = game.getBytes();
        game.saveGame();

        // A level-1 game replaces the state first, so the checks below pass only if loadGame
        // brings the saved one back.
        game.newGame( 1 );
        assertTrue( game.loadGame() );
        assertArrayEquals( field, game.getBytes() );
        assertEquals( 3 + 4, game.getScore() );
        assertEquals( 4, GameTest.level( game ) );
        assertEquals( GameTest.BLUE, game.box[2][14] );
        assertSameKoloomn( koloomn, Phone.koloomn( game ) );
        assertSameKoloomn( next, ( Koloomn )Phone.field( game, "m_next" ) );

        // Saved between the koloomn's landing and the next one's start: there is no koloomn.
        game = Phone.newFrozenGame();
        // Down drops the koloomn at once, so there is no falling koloomn until the next tick.
        GameTest.press( game, Canvas.DOWN );
        next = ( Koloomn )Phone.field( game, "m_next" );
        game.saveGame();
        game.newGame( 1 );
        assertTrue( game.loadGame() );
        assertNull( Phone.koloomn( game ) );
        assertSameKoloomn( next, ( Koloomn )Phone.field( game, "m_next" ) );
    }

    @Test
    public void aPausedGameComesBackAfterARestartAndExitSavesItAgain() throws Exception {
        KolGame game = Phone.newFrozenGame();
        game.box[6][14] = GameTest.CYAN;
        // Only pauseApp comes between this change and the restart, so the restarted MIDlet can
        // find it only if pauseApp saved it.
        Phone.midlet().pauseApp();

        // The phone starts the MIDlet anew: its menu offers the saved game first.
        KoloomnzMIDlet restarted = new KoloomnzMIDlet();
        MainMenu menu = ( MainMenu )Phone.field( restarted, "m_mainMenu" );
        assertEquals( "Continue", menu.getString( 0 ) );
        assertEquals( 0, menu.getSelectedIndex() );
        KolGame loaded = ( KolGame )Phone.field( restarted, "m_game" );
        assertEquals( GameTest.CYAN, loaded.box[6][14] );

        // Exit on the restarted menu must save the loaded game again, so a second start still
        // offers Continue.
        menu.commandAction( new Command( "Exit", Command.EXIT, 1 ), menu );
        KoloomnzMIDlet again = new KoloomnzMIDlet();
        assertEquals( "Continue", ( ( MainMenu )Phone.field( again, "m_mainMenu" ) ).getString( 0 ) );
    }

    @Test
    public void aFinishedAndClosedGameIsNotSavedByExitOrPauseApp() throws Exception {
        HighscoresTest.endGame( 0 );            // no name screen: the menu, hiding the canvas
        Phone.midlet().destroyApp( false );     // as Exit does, before notifyDestroyed
        // The menu starts with New game, so destroyApp stored no game after the finished one.
        assertEquals( "New game", ( ( MainMenu )Phone.field( new KoloomnzMIDlet(), "m_mainMenu" ) ).getString( 0 ) );

        HighscoresTest.endGame( 0 );
        Phone.midlet().pauseApp();
        assertEquals( "New game", ( ( MainMenu )Phone.field( new KoloomnzMIDlet(), "m_mainMenu" ) ).getString( 0 ) );
    }
}
