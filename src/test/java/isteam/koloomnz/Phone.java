package isteam.koloomnz;

import java.lang.reflect.Field;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM the way MicroEmulator starts it, waits for its main menu, and
 * reaches into the parts that the MIDlet joins.
 */
class Phone {

    /**
     * The MIDlet is launched once per JVM, so every test shares it and its record stores.
     */
    private static KoloomnzMIDlet launched;
    static Displayable firstScreen;

    static synchronized KoloomnzMIDlet midlet() throws Exception {
        if ( launched == null ) {
            // With "--rms memory" the record stores last only as long as the JVM.
            Headless.main( new String[] { "--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", "src/test/resources/koloomnz.jad", "isteam.koloomnz.KoloomnzMIDlet" } );
            // Each wait is capped at 600 times 50 ms, thirty seconds.
            for ( int i = 0; i < 600 && MIDletBridge.getCurrentMIDlet() == null; ++i )
                Thread.sleep( 50 );
            launched = ( KoloomnzMIDlet )MIDletBridge.getCurrentMIDlet();
            for ( int i = 0; i < 600 && current() == null; ++i )
                Thread.sleep( 50 );
            // Whatever screen is shown first, before the main menu.
            firstScreen = current();
            waitForCurrent( MainMenu.class );
        }
        return launched;
    }

    static Displayable current() throws Exception {
        return Display.getDisplay( midlet() ).getCurrent();
    }

    /** Waits, up to a generous time, for a screen of the given class to be current. */
    static Displayable waitForCurrent( Class screenClass ) throws Exception {
        for ( int i = 0; i < 600 && !screenClass.isInstance( current() ); ++i )
            Thread.sleep( 50 );
        return current();
    }

    /** Waits until the display has handled what was asked of it so far, hiding included. */
    static void waitForDisplay() throws Exception {
        // Showing a screen queues the hiding of the one before, so the queue is waited on twice.
        for ( int i = 0; i < 2; ++i ) {
            // An array, so the anonymous Runnable can set the flag.
            final boolean[] done = { false };
            // callSerially runs its Runnable after the display events queued before it, so done
            // marks that the queue got this far.
            Display.getDisplay( midlet() ).callSerially( new Runnable() {
                public void run() {
                    done[0] = true;
                }
            } );
            for ( int j = 0; j < 600 && !done[0]; ++j )
                Thread.sleep( 50 );
        }
    }

    /** Shows the given screen, as the MIDlet does, and waits until it is shown. */
    static void show( Displayable screen ) throws Exception {
        Display.getDisplay( midlet() ).setCurrent( screen );
        waitForDisplay();
    }

    static MainMenu menu() throws Exception {
        return ( MainMenu )field( midlet(), "m_mainMenu" );
    }

    static KolGame game() throws Exception {
        return ( KolGame )field( midlet(), "m_game" );
    }

    /** Selects the item with the given text, as the phone's select key does. */
    static void select( List list, String item ) {
        for ( int i = 0; i < list.size(); ++i ) {
            if ( list.getString( i ).equals( item ) ) {
                // Selecting the item first, then sending SELECT_COMMAND, matches what an implicit
                // list does on the select key.
                list.setSelectedIndex( i, true );
                ( ( CommandListener )list ).commandAction( List.SELECT_COMMAND, list );
                return;
            }
        }
        throw new AssertionError( "no item " + item );
    }

    /** Selects an item of the main menu, as a player does, and returns the screen it opens. */
    static Displayable openFromMenu( String item ) throws Exception {
        show( menu() );
        select( menu(), item );
        waitForDisplay();
        return current();
    }

    /** Starts a new game from the menu, as a player does. */
    static KolGame newGame() throws Exception {
        openFromMenu( "New game" );
        return game();
    }

    /** Starts a new game from the menu and ends its animation thread, so a test ticks it itself. */
    static KolGame newFrozenGame() throws Exception {
        KolGame game = newGame();
        // Clearing the field is what ends the thread's loop; the join then waits for it, up to
        // thirty seconds.
        Thread thread = ( Thread )field( game, "m_animationThread" );
        setField( game, "m_animationThread", null );
        thread.join( 30000 );
        // Settled, the game is active again and ready for the test's ticks.
        settle( game );
        return game;
    }

    /** Ticks until the game is active again, with a falling koloomn or ready for the next one. */
    static void settle( KolGame game ) throws Exception {
        // Always ticks at least once; the loop is capped at 10000 ticks.
        game.tick();
        for ( int i = 0; i < 10000 && state( game ) != KolGame.GAME_STATE_ACTIVE; ++i )
            game.tick();
    }

    static int state( KolGame game ) throws Exception {
        return ( ( Integer )field( game, "m_iGameState" ) ).intValue();
    }

    static Koloomn koloomn( KolGame game ) throws Exception {
        return ( Koloomn )field( game, "m_koloomn" );
    }

    static Object field( Object object, String name ) throws Exception {
        return declared( object, name ).get( object );
    }

    static void setField( Object object, String name, Object value ) throws Exception {
        declared( object, name ).set( object, value );
    }

    private static Field declared( Object object, String name ) throws Exception {
        // getDeclaredField looks only at the object's own class; setAccessible lets private fields
        // be read and set.
        Field field = object.getClass().getDeclaredField( name );
        field.setAccessible( true );
        return field;
    }
}
