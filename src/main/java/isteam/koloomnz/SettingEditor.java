/*
 * Presents an On/Off choice for one setting, titled with the setting's localized name and with the
 * current state preselected. Choosing an item sends the title and the choice to settingEditorSave,
 * which uses the title to work out which setting changed; Back returns through settingEditorBack.
 */
package isteam.koloomnz;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class SettingEditor extends List implements CommandListener {

    private final KoloomnzMIDlet midlet;

    SettingEditor( 
            KoloomnzMIDlet midlet, 
            KolDictionary dictionary, 
            String settingName, 
            boolean isSettingOn ) {
        super( settingName, List.IMPLICIT );
        this.midlet = midlet;

        append( dictionary.getString( KolDictionary.LABEL_ON ), null );
        append( dictionary.getString( KolDictionary.LABEL_OFF ), null );

        if ( isSettingOn )
            setSelectedIndex( 0, true );
        else
            setSelectedIndex( 1, true );

        addCommand( new Command( dictionary.getString( KolDictionary.LABEL_BACK ), Command.BACK, 1 ) );
        setCommandListener( this );
    }

    public void commandAction( Command command, Displayable d ) {
        if ( command == List.SELECT_COMMAND ) {
            // On is appended first, so index 0 means on and index 1 means off.
            boolean isSettingOn = getSelectedIndex() == 0;
            midlet.settingEditorSave( getTitle(), isSettingOn );
        }
        else {
            midlet.settingEditorBack();
        }
    }
}
