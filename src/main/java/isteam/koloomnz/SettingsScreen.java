/*
 * Lists the two settings as "label state" items, read from Settings when the screen is built.
 * Selecting one calls the MIDlet's settingsScreenEdit with the label and the stored state, and
 * Back calls settingsScreenBack with the screen given here. setUseSound and setUseVibration only
 * rewrite an item's text and don't store anything, so a change of setting must also be passed to
 * them to keep the list in step.
 */
package isteam.koloomnz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Implicit list of the settings, each item showing its label and its state; selecting one opens
 * its On/Off editor, titled with the setting's label.
 */
class SettingsScreen extends List implements CommandListener {

    // Index 0 is Sound and index 1 is Vibration; commandAction depends on this order.
    private static final int SOUND_INDEX = 0;
    private static final int VIBRATION_INDEX = 1;

    private final KoloomnzMIDlet m_midlet;
    private final KolDictionary m_dictionary;
    /**
     * Handed back to the MIDlet unchanged when Back is chosen.
     */
    private final Displayable m_next;

    SettingsScreen( 
            KoloomnzMIDlet midlet, 
            KolDictionary dictionary, 
            Displayable next ) {
        super( dictionary.getString( KolDictionary.LABEL_SETTINGS ), List.IMPLICIT );
        m_midlet = midlet;
        m_dictionary = dictionary;
        m_next = next;

        // Two empty items create indexes 0 and 1 first, because set below replaces an existing
        // item and can't add one.
        append( "", null );
        append( "", null );
        setUseSound( Settings.getUseSound() );
        setUseVibration( Settings.getUseVibration() );

        addCommand( new Command( dictionary.getString( KolDictionary.LABEL_BACK ), Command.BACK, 1 ) );
        setCommandListener( this );
    }

    void setUseSound( boolean useSound ) {
        set( SOUND_INDEX, itemText( KolDictionary.LABEL_SOUND, useSound ), null );
    }

    void setUseVibration( boolean useVibration ) {
        set( VIBRATION_INDEX, itemText( KolDictionary.LABEL_VIBRATION, useVibration ), null );
    }

    String onOffString( boolean stateOn ) {
        return m_dictionary.getString( stateOn ? KolDictionary.LABEL_ON : KolDictionary.LABEL_OFF );
    }

    private String itemText( short label, boolean stateOn ) {
        // For example, the Sound label and true give the label, one space, then the dictionary's
        // On word.
        return new StringBuffer().append( m_dictionary.getString( label ) ).append( " " )
            .append( onOffString( stateOn ) ).toString();
    }

    public void commandAction( Command c, Displayable d ) {
        // An implicit list sends SELECT_COMMAND on select; the editor gets the state stored in
        // Settings, not the item's text.
        if ( c == List.SELECT_COMMAND ) {
            // Any index other than 0 is treated as Vibration.
            if ( getSelectedIndex() == SOUND_INDEX )
                m_midlet.settingsScreenEdit( m_dictionary.getString( KolDictionary.LABEL_SOUND ), Settings.getUseSound() );
            else
                m_midlet.settingsScreenEdit( m_dictionary.getString( KolDictionary.LABEL_VIBRATION ), Settings.getUseVibration() );
        }
        else {
            // Back is the only other command.
            m_midlet.settingsScreenBack( m_next );
        }
    }
}
