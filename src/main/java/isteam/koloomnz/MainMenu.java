/*
 * Builds the localized main menu list and turns each selection into a call on the MIDlet. Items
 * are matched by their displayed text rather than by index, because the optional Continue entry at
 * the top, and a Settings entry that appears only when the effects report sound or vibration,
 * shift positions. m_bHasContinue records whether Continue sits at index 0, which makes adding and
 * deleting it safe to repeat.
 */
package isteam.koloomnz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {

    private final KoloomnzMIDlet m_midlet;
    private final KolDictionary m_dictionary;
    
    private boolean m_bHasContinue = false;
    
    public MainMenu( 
            KoloomnzMIDlet midlet, 
            KolDictionary dictionary, 
            GameEffects gameEffects ) {
        // The list is titled with the MIDlet-Name attribute; IMPLICIT makes choosing an item fire
        // SELECT_COMMAND.
        super( midlet.getAppProperty( "MIDlet-Name" ), List.IMPLICIT );
        m_midlet = midlet;
        m_dictionary = dictionary;

        append( m_dictionary.getString( KolDictionary.LABEL_NEWGAME ), null );
        // Settings is offered only when the device has sound or vibration to toggle.
        if ( gameEffects.hasSoundCapability() || gameEffects.hasVibrationCapability() )
            append( m_dictionary.getString( KolDictionary.LABEL_SETTINGS ), null );
        append( m_dictionary.getString( KolDictionary.LABEL_HIGHSCORES ), null );
        append( m_dictionary.getString( KolDictionary.LABEL_INSTRUCTIONS ), null );
        append( m_dictionary.getString( KolDictionary.LABEL_ABOUT ), null );
        
        // Exit is the only command added, so commandAction treats any command other than
        // SELECT_COMMAND as exit.
        addCommand( new Command( "Exit", Command.EXIT, 1 ) );
        setCommandListener( this );
    }

    void addContinue() {
        if ( !m_bHasContinue ) {
            insert( 0, m_dictionary.getString( KolDictionary.LABEL_CONTINUE ), null );
            m_bHasContinue = true;
        }
    }

    void deleteContinue() {
        if ( m_bHasContinue ) {
            // This relies on Continue being the entry that addContinue inserted at index 0.
            delete( 0 );
            m_bHasContinue = false;
        }
    }
    
    void selectContinue() {
        if ( m_bHasContinue ) {
            setSelectedIndex( 0, true );
        }
    }

    public void commandAction( Command c, Displayable d ) {
        if ( c == List.SELECT_COMMAND ) {
            String selected = getString( getSelectedIndex() );
            // Each branch compares the selected text with the label the constructor appended, so
            // both must come from the same dictionary entry.
            if ( selected.equals( m_dictionary.getString( KolDictionary.LABEL_CONTINUE ) ) ) {
                m_midlet.mainMenuContinue();
            }
            else if ( selected.equals( m_dictionary.getString( KolDictionary.LABEL_NEWGAME ) ) ) {
                m_midlet.mainMenuNewGame();
            }
            else if ( selected.equals( m_dictionary.getString( KolDictionary.LABEL_SETTINGS ) ) ) {
                m_midlet.mainMenuSettings();
            }
            else if ( selected.equals( m_dictionary.getString( KolDictionary.LABEL_HIGHSCORES ) ) ) {
                m_midlet.mainMenuHighscores( -1, "" );
            }
            else if ( selected.equals( m_dictionary.getString( KolDictionary.LABEL_INSTRUCTIONS ) ) ) {
                m_midlet.mainMenuInstructions(); 
            }
            else if ( selected.equals( m_dictionary.getString( KolDictionary.LABEL_ABOUT ) ) ) {
                m_midlet.mainMenuAbout();
            }
        }
        else {
            m_midlet.mainMenuExit();
        }
    }
}
