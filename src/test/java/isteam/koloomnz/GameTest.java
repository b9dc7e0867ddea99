package isteam.koloomnz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** New game, controls, matches, score, level and game over, driven through the game's own calls. */
public class GameTest {

    /**
     * Colour codes of a box; an empty cell holds -1.
     */
    static final byte BLUE = 1, GREEN = 2, RED = 3, CYAN = 4;

    static void press( KolGame game, int gameAction ) {
        game.keyPressed( game.getCanvas().getKeyCode( gameAction ) );
    }

    /** Sets the falling koloomn's column and colours, then drops it and plays until it settles. */
    static void drop( KolGame game, int left, byte top, byte middle, byte bottom ) throws Exception {
        Koloomn koloomn = Phone.koloomn( game );
        koloomn.left = left;
        koloomn.box[0] = top;
        koloomn.box[1] = middle;
        koloomn.box[2] = bottom;
        press( game, Canvas.DOWN );
        Phone.settle( game );
    }

    /** Drops a koloomn whose bottom box completes a row; the two boxes above it then fall. */
    static void dropCompletingARow( KolGame game ) throws Exception {
        game.box[1][14] = RED;
        game.box[2][14] = RED;
        drop( game, 3, GREEN, BLUE, RED );
    }

    static int level( KolGame game ) throws Exception {
        return ( ( Integer )Phone.field( game, "m_iLevel" ) ).intValue();
    }

    @Test
    public void newGameShowsTheFieldAndAddsContinue() throws Exception {
        KolGame game = Phone.newFrozenGame();

        assertSame( game.getCanvas(), Phone.current() );
        // The field is seven columns of fifteen rows, and the koloomn starts in column 3.
        assertEquals( 7, game.box.length );
        assertEquals( 15, game.box[0].length );
        assertEquals( 3, Phone.koloomn( game ).left );
        assertEquals( 1, level( game ) );
        assertEquals( 0, game.getScore() );
        assertEquals( "Continue", Phone.menu().getString( 0 ) );
    }

    @Test
    public void keysMoveRotateAndDrop() throws Exception {
        KolGame game = Phone.newFrozenGame();
        Koloomn koloomn = Phone.koloomn( game );
        game.box[2][14] = BLUE;                 // lower than the koloomn: it passes over
        for ( int y = 1; y < 15; ++y )          // taller than the koloomn: it stops beside
            game.box[1][y] = ( byte )( y % 3 + 1 );

        press( game, Canvas.LEFT );
        press( game, Canvas.LEFT );
        assertEquals( 2, koloomn.left );
        for ( int i = 0; i < 5; ++i )
            press( game, Canvas.RIGHT );
        assertEquals( 6, koloomn.left );        // the right wall

        // Emptying column 1 again lets the koloomn reach the left wall.
        for ( int y = 1; y < 15; ++y )
            game.box[1][y] = -1;
        for ( int i = 0; i < 7; ++i )
            press( game, Canvas.LEFT );
        assertEquals( 0, koloomn.left );        // the left wall

        byte[] colours = { RED, GREEN, BLUE };
        System.arraycopy( colours, 0, koloomn.box, 0, 3 );
        // UP and FIRE both rotate: each box moves up one and the top box wraps to the bottom.
        press( game, Canvas.UP );
        assertArrayEquals( new byte[] { GREEN, BLUE, RED }, koloomn.box );
        press( game, Canvas.FIRE );
        assertArrayEquals( new byte[] { BLUE, RED, GREEN }, koloomn.box );

        // The koloomn lands on this cyan box and fills rows 11 to 13 of column 0.
        game.box[0][14] = CYAN;
        press( game, Canvas.DOWN );
        assertNull( Phone.koloomn( game ) );
        assertArrayEquals( new byte[] { BLUE, RED, GREEN }, new byte[] { game.box[0][11], game.box[0][12], game.box[0][13] } );
    }

    @Test
    public void aKoloomnDueToLandWaitsForAKeyBeingHandled() throws Exception {
        final KolGame game = Phone.newFrozenGame();
        Phone.koloomn( game ).top = 12;         // on the floor, and due to land on the next tick
        Phone.setField( game, "m_iSleepCounter", new Integer( 1 ) );
        Thread animation = new Thread() {
            public void run() {
                game.tick();
            }
        };

        // processAction holds the game from its look at the koloomn to its move.
        synchronized ( game ) {
            // tick needs the game's monitor to land the koloomn, so while it is held here the
            // koloomn is still falling after a second.
            animation.start();
            animation.join( 1000 );
            assertNotNull( Phone.koloomn( game ) );
        }
        // Once the monitor is released, the tick goes on and lands the koloomn.
        animation.join( 30000 );
        assertNull( Phone.koloomn( game ) );
    }

    @Test
    public void rowsColumnsAndDiagonalsVanishAndBlocksAboveFall() throws Exception {
        KolGame game = Phone.newFrozenGame();

        dropCompletingARow( game );
        assertEquals( -1, game.box[1][14] );
        assertEquals( -1, game.box[2][14] );
        assertArrayEquals( new byte[] { -1, GREEN, BLUE }, new byte[] { game.box[3][12], game.box[3][13], game.box[3][14] } );
        // Three boxes at rate 1, plus level 1.
        assertEquals( 3 + 1, game.getScore() );

        // A column: a koloomn of one colour vanishes by itself.
        game.newGame( 1 );
        Phone.settle( game );
        drop( game, 5, CYAN, CYAN, CYAN );
        for ( int y = 0; y < 15; ++y )
            assertEquals( -1, game.box[5][y] );

        // A diagonal, rising to the koloomn's middle box.
        game.newGame( 1 );
        Phone.settle( game );
        game.box[1][14] = RED;
        game.box[2][14] = BLUE;
        game.box[2][13] = RED;
        game.box[3][14] = CYAN;
        drop( game, 3, GREEN, RED, BLUE );
        assertEquals( -1, game.box[1][14] );
        assertEquals( -1, game.box[2][13] );
        assertArrayEquals( new byte[] { -1, GREEN, BLUE, CYAN }, new byte[] { game.box[3][11], game.box[3][12], game.box[3][13], game.box[3][14] } );
    }

    @Test
    public void aFallThatMakesAnotherMatchRemovesItToo() throws Exception {
        KolGame game = Phone.newFrozenGame();
        game.box[1][14] = GREEN;
        game.box[2][14] = GREEN;
        game.box[3][14] = RED;

        // The three reds vanish, the green falls into the bottom row and completes a green row.
        drop( game, 3, GREEN, RED, RED );

        for ( int x = 0; x < 7; ++x )
            assertEquals( -1, game.box[x][14] );
        // Two matches of three boxes, each scored at rate 1 plus level 1.
        assertEquals( 2 * ( 3 + 1 ), game.getScore() );
    }

    @Test
    public void aFullColumnFallsWithoutCopyingItsTopBox() throws Exception {
        KolGame game = Phone.newFrozenGame();
        // Column 0 is filled from row 0; the colours cycle every three rows, so no three in a
        // column match.
        for ( int y = 0; y < 14; ++y )
            game.box[0][y] = ( byte )( y % 3 + 1 );
        game.box[0][14] = RED;
        game.box[1][14] = RED;

        drop( game, 2, GREEN, BLUE, RED );

        // The red row takes the bottom box of column 0; the column drops one row and row 0 is left
        // empty.
        assertEquals( -1, game.box[0][0] );
        for ( int y = 1; y < 15; ++y )
            assertEquals( ( byte )( ( y - 1 ) % 3 + 1 ), game.box[0][y] );
    }

    @Test
    public void scoreIsDestroyedBoxesTimesTheirRatePlusTheLevel() throws Exception {
        KolGame game = Phone.newFrozenGame();
        // Six: the koloomn's column and a row of four through its bottom box; doubled.
        game.box[2][14] = RED;
        game.box[4][14] = RED;
        game.box[5][14] = RED;
        drop( game, 3, RED, RED, RED );
        assertEquals( 2 * 6 + 1, game.getScore() );

        // Seven, on level 3: the row grows to five; tripled.
        game.newGame( 3 );
        Phone.settle( game );
        game.box[1][14] = RED;
        game.box[2][14] = RED;
        game.box[4][14] = RED;
        game.box[5][14] = RED;
        drop( game, 3, RED, RED, RED );
        assertEquals( 3 * 7 + 3, game.getScore() );
    }

    /** Ticks until the falling koloomn moves down a row, and counts them. */
    static int ticksToFall( KolGame game ) throws Exception {
        Koloomn koloomn = Phone.koloomn( game );
        int top = koloomn.top;
        int ticks = 0;
        while ( koloomn.top == top ) {
            game.tick();
            ++ticks;
        }
        return ticks;
    }

    @Test
    public void levelRisesEverySixtySecondsUpToNineAndSpeedsTheFall() throws Exception {
        KolGame game = Phone.newFrozenGame();
        // The first count can start partway through a fall, so only the second is kept.
        ticksToFall( game );
        int levelOneTicks = ticksToFall( game );

        // Two ticks short of sixty seconds: the first tick stays on level 1 and the second raises
        // it to 2.
        Phone.setField( game, "m_iGameCounter", new Integer( 60 * 1000 / KolGame.MILLIS_PER_TICK - 2 ) );
        game.tick();
        assertEquals( 1, level( game ) );
        game.tick();
        assertEquals( 2, level( game ) );
        ticksToFall( game );
        // Level 2 falls 15 ticks sooner than level 1.
        assertEquals( levelOneTicks - 15, ticksToFall( game ) );

        game.newGame( 9 );
        // A full minute on level 9 leaves the level at 9.
        Phone.setField( game, "m_iGameCounter", new Integer( 60 * 1000 / KolGame.MILLIS_PER_TICK ) );
        game.tick();
        assertEquals( 9, level( game ) );
    }

    @Test
    public void aFullMiddleColumnEndsTheGameAndClosingLeavesNoContinue() throws Exception {
        KolGame game = Phone.newFrozenGame();
        // Column 3 filled from row 3 down leaves three rows, just the koloomn's height, for it to
        // land in.
        for ( int y = 3; y < 15; ++y )
            game.box[3][y] = ( byte )( y % 3 + 1 );

        // The falling koloomn lands on the column, and the next one has no room.
        for ( int i = 0; i < 10000 && Phone.state( game ) != KolGame.GAME_STATE_STOPPED; ++i )
            game.tick();
        assertEquals( KolGame.GAME_STATE_STOPPED, Phone.state( game ) );

        ( ( NokiaCloseableCanvas )game.getCanvas() ).keyPressed( -7 );
        Phone.waitForDisplay();
        assertSame( Phone.menu(), Phone.current() );
        assertFalse( "Continue".equals( Phone.menu().getString( 0 ) ) );
    }
}
