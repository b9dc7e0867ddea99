/*
 * Collects the player's name for a qualifying score and hands it to the MIDlet through
 * nameEditScreenClose, which records the score and shows the highscores. The box is prefilled with
 * the highscores' default name and is limited to 12 characters.
 */
package isteam.koloomnz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class NameEditScreen extends TextBox implements CommandListener {

    private final KoloomnzMIDlet m_midlet;
    private final KolDictionary m_dictionary;
    private final KolHighscores m_highscores;

    public NameEditScreen( 
            KoloomnzMIDlet midlet, 
            KolDictionary dictionary, 
            KolHighscores highscores ) {
        super( "Enter your name", 
               highscores.getDefaultPlayerName(), 12, 
               TextField.ANY );
        
        m_midlet = midlet;
        m_dictionary = dictionary;
        m_highscores = highscores;
        
        setCommandListener( this );
        addCommand( new Command( m_dictionary.getString( KolDictionary.LABEL_OK ), Command.OK, 1 ) );
        addCommand( new Command( m_dictionary.getString( KolDictionary.LABEL_CANCEL ), Command.CANCEL, 1 ) );
    }
    
    public void commandAction( Command c, Displayable d ) {
        String name = getString();
        if ( c.getCommandType() == Command.OK ) {
            // An OK with empty text records the localized no-name label instead of a blank name.
            if ( name.length() == 0 )
                name = m_dictionary.getString( KolDictionary.LABEL_NONAME_PLAYER );
            m_midlet.nameEditScreenClose( name );
        }
        else {
            // Cancel discards the typed text but still records the score, using the default player
            // name.
            name = m_highscores.getDefaultPlayerName();
            m_midlet.nameEditScreenClose( name );
        }
    }
    
}
