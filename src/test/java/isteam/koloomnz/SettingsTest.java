/*
 * Drives the settings screen through Phone, then checks the alert, the list text, the stored
 * record and what the game prints when it plays effects. Each test starts with sound and vibration
 * both on, with System.out pointed at a buffer, so the lines printed by Sound.play ("tone:") and
 * DeviceControl.startVibra ("vibra:") can be searched afterwards.
 */
package isteam.koloomnz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The settings screen, the stored choices, and the effects that follow them. */
public class SettingsTest {

    /**
     * Kept so the after-method can put the console back.
     */
    private final PrintStream m_out = System.out;
    private final ByteArrayOutputStream m_printed = new ByteArrayOutputStream();

    @Before
    public void bothOnAndPrintedLinesCaught() throws Exception {
        Phone.midlet();
        Settings.setUseSound( true );
        Settings.setUseVibration( true );
        // Autoflush makes each printed line land in the buffer at once.
        System.setOut( new PrintStream( m_printed, true ) );
    }

    @After
    public void printedLinesLeftAlone() {
        System.setOut( m_out );
    }

    @Test
    public void soundOffIsConfirmedShownStoredAndSilencesTheGame() throws Exception {
        SettingsScreen settings = ( SettingsScreen )Phone.openFromMenu( "Settings" );
        assertEquals( "Settings", settings.getTitle() );
        assertEquals( "Sound On", settings.getString( 0 ) );
        assertEquals( "Vibration On", settings.getString( 1 ) );

        Phone.select( settings, "Sound On" );
        Phone.waitForDisplay();
        SettingEditor editor = ( SettingEditor )Phone.current();
        assertEquals( "Sound", editor.getTitle() );
        // The editor opens on the current choice, which is On at index 0 after the setup.
        assertEquals( 0, editor.getSelectedIndex() );

        Phone.select( editor, "Off" );
        Phone.waitForDisplay();
        assertEquals( "Sound Off", ( ( Alert )Phone.current() ).getString() );
        assertSame( settings, Phone.waitForCurrent( SettingsScreen.class ) );
        assertEquals( "Sound Off", settings.getString( 0 ) );
        // One byte per setting, sound first: sound was just set off and vibration left on, giving
        // 0 then 1.
        assertArrayEquals( new byte[] { 0, 1 }, RecordStore.openRecordStore( "Koloomnz.Settings", false ).getRecord( 1 ) );

        // A null command on the settings screen returns to the main menu.
        settings.commandAction( null, settings );
        Phone.waitForDisplay();
        assertSame( Phone.menu(), Phone.current() );

        GameTest.dropCompletingARow( Phone.newFrozenGame() );
        assertTrue( m_printed.toString().indexOf( "vibra:" ) >= 0 );
        // With sound off, the completed row only vibrates.
        assertFalse( m_printed.toString().indexOf( "tone:" ) >= 0 );
    }

    @Test
    public void effectsSoundOnlyWhileOnAndTheGameRuns() throws Exception {
        // With vibration off, only tone lines are left to check.
        Settings.setUseVibration( false );
        KolGame game = Phone.newFrozenGame();

        GameTest.dropCompletingARow( game );
        String printed = m_printed.toString();
        assertTrue( printed.indexOf( "tone: 17 bytes" ) >= 0 );     // the drop
        assertTrue( printed.indexOf( "tone: 15 bytes" ) >= 0 );     // the row vanishing
        assertTrue( printed.indexOf( "tone: 19 bytes" ) >= 0 );     // the fall
        assertFalse( printed.indexOf( "vibra:" ) >= 0 );

        game.pause();
        // Cleared so that only what is printed while paused is checked; nothing is expected, even
        // with sound on.
        m_printed.reset();
        ( ( GameEffects )Phone.field( game, "m_gameEffects" ) ).play( Sounds.SOUND_GAME_OVER );
        assertEquals( "", m_printed.toString() );
    }
}
