/*
 * Tests the highscore table through its store and through the screens around it. Before each test
 * the "Koloomnz.Highscores" store is emptied and a new KolHighscores is put into the MIDlet. Tests
 * then end games with set scores, fill in or cancel the name screen, and read the table back as
 * text with rows() or as the red row in the screen's image with isRed(). A table built on the
 * empty store lists ten "Player" rows, from 100 down to 10.
 */
package isteam.koloomnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The highscore table, and the way from a finished game through the name screen to it. */
public class HighscoresTest {

    private KolHighscores m_highscores;

    /** Empties the table's store and opens it again, as a first start does. */
    @Before
    public void freshTable() throws Exception {
        KolDictionary dictionary = ( KolDictionary )Phone.field( Phone.midlet(), "m_dictionary" );
        RecordStore store = RecordStore.openRecordStore( "Koloomnz.Highscores", true );
        // With keepUpdated false the enumeration is a snapshot of the ids, so deleting while
        // walking it doesn't disturb the walk.
        RecordEnumeration records = store.enumerateRecords( null, null, false );
        while ( records.hasNextElement() )
            store.deleteRecord( records.nextRecordId() );
        m_highscores = new KolHighscores( dictionary );
        // Replacing the MIDlet's own table makes endGame and the highscores screen use this fresh
        // one.
        Phone.setField( Phone.midlet(), "m_highscores", m_highscores );
    }

    /** The table's rows, best first, as "name score". */
    String rows() {
        StringBuffer rows = new StringBuffer();
        m_highscores.reset();
        while ( m_highscores.hasNextRecord() ) {
            KolHighscores.HSRecord record = m_highscores.getNextRecord();
            rows.append( record.getName() ).append( ' ' ).append( record.getScore() ).append( ',' );
        }
        return rows.toString();
    }

    /** Ends a game with the given score and closes it with a soft key. */
    static void endGame( int score ) throws Exception {
        KolGame game = Phone.newFrozenGame();
        Phone.setField( game, "m_iScore", new Integer( score ) );
        // The score is written straight into the field before endGame, so no play is needed to
        // reach it.
        game.endGame();
        ( ( NokiaCloseableCanvas )game.getCanvas() ).keyPressed( -6 );
        Phone.waitForDisplay();
    }

    static void closeNameScreen( String typed, int commandType ) throws Exception {
        NameEditScreen screen = ( NameEditScreen )Phone.current();
        screen.setString( typed );
        // The screen is driven with a new command of the given type, as the phone would send on
        // its key.
        screen.commandAction( new Command( "", commandType, 1 ), screen );
        Phone.waitForDisplay();
    }

    /** True if the given row of the table image, counted from 1, has red in it. */
    static boolean isRed( Image table, int row ) {
        int height = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ).getHeight();
        int[] pixels = new int[table.getWidth() * height];
        table.getRGB( pixels, 0, table.getWidth(), 0, ( row - 1 ) * height, table.getWidth(), height );
        for ( int i = 0; i < pixels.length; ++i ) {
            // Alpha is masked off, so only pure red in the colour bits counts.
            if ( ( pixels[i] & 0xffffff ) == 0xff0000 )
                return true;
        }
        return false;
    }

    @Test
    public void aFreshTableListsTenPlayersFromTheBestAndBackReturns() throws Exception {
        TextScreen screen = ( TextScreen )Phone.openFromMenu( "Highscores" );
        assertEquals( "Highscores", screen.getTitle() );
        assertEquals( "Player 100,Player 90,Player 80,Player 70,Player 60,Player 50,Player 40,Player 30,Player 20,Player 10,", rows() );
        assertFalse( isRed( ( ( ImageItem )screen.get( 0 ) ).getImage(), 1 ) );

        // A null command is enough to send the screen back to the menu.
        screen.commandAction( null, screen );
        Phone.waitForDisplay();
        assertSame( Phone.menu(), Phone.current() );
    }

    @Test
    public void aScoreWithAPlaceAsksForTheNameAndShowsItsRowInRed() throws Exception {
        endGame( 55 );
        closeNameScreen( "Ann", Command.OK );

        assertEquals( "Player 100,Player 90,Player 80,Player 70,Player 60,Ann 55,Player 50,Player 40,Player 30,Player 20,", rows() );
        Image table = ( ( ImageItem )( ( TextScreen )Phone.current() ).get( 0 ) ).getImage();
        assertTrue( isRed( table, 6 ) );
        assertFalse( isRed( table, 5 ) );
        assertFalse( isRed( table, 7 ) );
    }

    @Test
    public void aScoreBelowTheLowestGoesToTheMenu() throws Exception {
        endGame( 9 );
        assertSame( Phone.menu(), Phone.current() );
    }

    @Test
    public void anEmptyNameIsNonameAndCancelKeepsTheLastPlayersName() throws Exception {
        endGame( 10 );                          // as good as the lowest: it takes its place
        closeNameScreen( "", Command.OK );
        // The empty name is stored as Noname and sorts below Player 20, which has the higher
        // score.
        assertTrue( rows().endsWith( "Player 20,Noname 10," ) );

        endGame( 25 );
        closeNameScreen( "Zed", Command.CANCEL );
        // Cancel still places the score, but under the name kept from before (Noname), not the
        // typed Zed.
        assertTrue( rows().endsWith( "Player 30,Noname 25,Player 20," ) );
    }

    @Test
    public void insertingTheBestScoreDropsTheLowestAndKeepsTen() throws Exception {
        // 150 takes place 1, and the table stays at ten rows, so Player 10 drops out and Player 20
        // becomes the last.
        assertEquals( 1, m_highscores.insertResult( 150, "Bob" ) );
        assertEquals( "Bob 150,Player 100,Player 90,Player 80,Player 70,Player 60,Player 50,Player 40,Player 30,Player 20,", rows() );
        assertEquals( 20, m_highscores.getLastResult().getScore() );
    }
}
