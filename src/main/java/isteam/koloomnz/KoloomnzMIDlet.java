/*
 * Acts as the application's hub: the constructor builds the dictionary, highscores, effects, main
 * menu and game once, and the screens call back into the package-private methods here, which
 * choose the next Displayable. Platform-specific effects and canvas classes are loaded by name, so
 * the Nokia APIs are touched only when the device has them, with portable fallbacks otherwise. The
 * game lifecycle runs through KolGame: pauseApp and destroyApp stop it, startApp resumes it if its
 * canvas was showing, and menu choices start, resume or reset it. A finished game leads either to
 * NameEditScreen and then the highscore table, or straight back to the menu.
 */
package isteam.koloomnz;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class KoloomnzMIDlet extends MIDlet {

    private final KolDictionary m_dictionary;
    private final MainMenu m_mainMenu;
    private final GameEffects m_gameEffects;

    private SettingsScreen m_settingsScreen;

    private KolGame m_game = null;

    private KolHighscores m_highscores = null; 

    public KoloomnzMIDlet() {
        // The dictionary is built first because the highscores, menu, game and the fallback canvas
        // all read localized labels from it.
        m_dictionary = new KolDictionary(System.getProperty("microedition.locale"), 
                System.getProperty("microedition.encoding"));
        
        m_highscores = new KolHighscores(m_dictionary);

        m_gameEffects = makeGameEffects();

        m_mainMenu = new MainMenu(this, m_dictionary, m_gameEffects);

        // The canvas must exist before KolGame, which receives it; makeCloseableCanvas relies on
        // m_dictionary already being set.
        Canvas canvas = makeCloseableCanvas();
        m_game = new KolGame(this, m_dictionary, m_gameEffects, canvas);
        
        // A restored saved game puts Continue at the top of the menu and preselects it, so the
        // first selection picks the game up where it left off.
        if ( m_game.loadGame() ) {
            m_mainMenu.addContinue();
            m_mainMenu.selectContinue();
        }
    }

    protected void startApp() {
        // A null current screen means nothing has been shown yet, so the splash screen runs.
        // Otherwise the app is coming back from a pause: the previous screen is restored, and the
        // game resumes only if its canvas was the one showing.
        Displayable current = Display.getDisplay( this ).getCurrent();
        if ( current == null ) {
            SplashScreen splashScreen = new SplashScreen( this, m_mainMenu );
            Display.getDisplay( this ).setCurrent( splashScreen );
            splashScreen.start();
        }
        else {
            Display.getDisplay( this ).setCurrent( current );
            if ( m_game != null && current == m_game.getCanvas() )
                m_game.resume();
        }
    }

    protected void pauseApp() {
        // Stopping the game here is what startApp's resume call later undoes.
        if (m_game != null) 
            m_game.stop();
    }

    protected void destroyApp(boolean bUnconditional) {
        if (m_game != null) 
            m_game.stop();
    }
    
    /**
     * The splash screen passes the screen to show next, which is the main menu it was given at
     * construction.
     */
    public void splashScreenDone( Displayable next ) {
        Display.getDisplay( this ).setCurrent( next );
    }
    
    public void exitRequested() {
        destroyApp( false );
        notifyDestroyed();
    }
    
    /**
     * Class.forName throws when a Nokia class is absent, and the catch then falls back to the
     * plain GameEffects. NokiaGameEffects is loaded only by name and only after both checks
     * succeed, so its Nokia imports are never resolved on other devices.
     */
    private GameEffects makeGameEffects() {
        try {
            Class.forName( "com.nokia.mid.sound.Sound" );
            Class.forName( "com.nokia.mid.ui.DeviceControl" );
            Class clas = Class.forName( "isteam.koloomnz.NokiaGameEffects" );
            return ( GameEffects )( clas.newInstance() );
        }
        catch ( Exception e ) {
            return new GameEffects();
        }
    }
    
    private Canvas makeCloseableCanvas() {
        // Use the native Nokia full canvas when available. Otherwise,
        // the normal LCDUI Canvas (called CloseableCanvas here) will
        // be used.
        try {
            Class.forName( "com.nokia.mid.ui.FullCanvas" );
            Class clas = Class.forName( "isteam.koloomnz.NokiaCloseableCanvas" );
            return ( Canvas )( clas.newInstance() );
        }
        catch ( Exception e ) {
            String closeLabel = m_dictionary.getString( KolDictionary.LABEL_BACK );
            return new CloseableCanvas( closeLabel );
        }
    }
    
    // Called by the game to indicate either the game has been stopped by the
    // user or the game has finished.
    void gameManagerMainMenu( boolean isGameOver ) {
        // Continue is removed because a finished game cannot be resumed. The score qualifies when
        // it is at least the last table entry: with a last entry of 120, a score of 120 goes to
        // name entry and 119 goes back to the menu.
        if ( isGameOver ) {
            m_mainMenu.deleteContinue();
            int iScore = m_game.getScore();
            // We need to check the last highscore.  If the player's
            // current score reaches it, we'll get the player's name.
            // Otherwise, simply bring up the main menu.
            if ( m_highscores.getLastResult().getScore() <= iScore ) {
                NameEditScreen screen = 
                    new NameEditScreen( this, m_dictionary, m_highscores );
                Display.getDisplay( this ).setCurrent( screen );
                
                // We'll stop here and wait until the player presses either OK
                // or CANCEL.
                return;
            }
        }
        else
            m_mainMenu.selectContinue();
        Display.getDisplay( this ).setCurrent( m_mainMenu );
    }

    // Called by the text screen (e.g. info and instruction screens) to
    // indicate the text screen has been dismissed.
    void textScreenClose() {
        Display.getDisplay( this ).setCurrent( m_mainMenu );
    }
    
    // Called by the player name editing screen (NameEditScreen) when it
    // has been dismissed.
    void nameEditScreenClose( String name ) {
        // Records the finished game's score under the entered name and shows the resulting table.
        mainMenuHighscores( m_game.getScore(), name );
    }

    // The about dialog.
    void mainMenuAbout() {
        // The about text has three lines built from the application attributes: the name, the
        // localized version label followed by the version, and the vendor.
        final String name = getAppProperty( "MIDlet-Name" );
        final String version = new StringBuffer().append( m_dictionary.getString( KolDictionary.LABEL_VERSION ) )
            .append( " " ).append( getAppProperty( "MIDlet-Version" ) ).toString();
        final String vendor = getAppProperty( "MIDlet-Vendor" );
        final String about = new StringBuffer().append( name ).append( "\n" ).append( version ).append( "\n" )
            .append( vendor ).toString();

        final String title = m_dictionary.getString( KolDictionary.LABEL_ABOUT );
        final String back = m_dictionary.getString( KolDictionary.LABEL_BACK );

        TextScreen aboutScreen = new TextScreen( this, title, back );
        aboutScreen.append( about );

        Display.getDisplay( this ).setCurrent( aboutScreen );
    }

    // Quit.
    void mainMenuExit() {
        destroyApp( false );
        notifyDestroyed();
    }

    // Back to game
    void mainMenuContinue() {
        // The canvas is shown first; a paused game is resumed, otherwise it is started fresh.
        Display.getDisplay( this ).setCurrent( m_game.getCanvas() );
        if ( m_game.isPaused() ) {
            m_game.resume();
        }
        else
            m_game.start();
    }

    // New Game
    void mainMenuNewGame() {
        Display.getDisplay( this ).setCurrent( m_game.getCanvas() );
        // After a new game starts, Continue is added; addContinue ignores the call if the entry is
        // already there.
        m_game.newGame( 1 );
        m_game.start();
        m_mainMenu.addContinue();
    }

    // Settings
    void mainMenuSettings() {
        // The settings screen is built lazily and kept until settingsScreenBack clears it, so
        // settingEditorSave and settingEditorBack may only be reached while it exists.
        if ( m_settingsScreen == null ) {
            m_settingsScreen = new SettingsScreen( this, m_dictionary, m_mainMenu );
        }

        Display.getDisplay( this ).setCurrent( m_settingsScreen );
    }

    // Instructions
    void mainMenuInstructions() {
        TextScreen textScreen = new TextScreen(
                this, 
                m_dictionary.getString( KolDictionary.LABEL_INSTRUCTIONS ), 
                m_dictionary.getString( KolDictionary.LABEL_BACK ) );
        textScreen.append( m_dictionary.getString( KolDictionary.TEXT_INSTRUCTIONS ) );
        Display.getDisplay(this).setCurrent( textScreen );
    }

    // Highscore.  If the score is -1, no new result is inserted;
    // just show the highscore table.
    void mainMenuHighscores( int score, String name ) {
        TextScreen textScreen = new TextScreen(
                this, 
                m_dictionary.getString( KolDictionary.LABEL_HIGHSCORES ), 
                m_dictionary.getString( KolDictionary.LABEL_BACK ) );

        // The screen is shown before the table text is appended to it.
        Display.getDisplay( this ).setCurrent( textScreen );

        int position = -1;
        // With a real score, the position returned by insertResult is passed to getTable;
        // otherwise getTable receives -1.
        if ( score != -1 )
            position = m_highscores.insertResult( score, name );
        
        textScreen.append( m_highscores.getTable( position ) );
    }

    void settingEditorSave( String name, boolean stateOn ) {
        // The setting is identified by comparing the editor's title with the localized labels, so
        // SettingEditor's title must equal one of these labels exactly. Both the stored Settings
        // value and the settings screen's display are updated.
        if ( name.equals( m_dictionary.getString( KolDictionary.LABEL_VIBRATION ) ) ) {
            Settings.setUseVibration( stateOn );
            m_settingsScreen.setUseVibration( stateOn );
        }
        else if ( name.equals( m_dictionary.getString( KolDictionary.LABEL_SOUND ) ) ) {
            Settings.setUseSound( stateOn );
            m_settingsScreen.setUseSound( stateOn );
        }

        // The confirmation reads the setting name followed by its on/off text, stays up for 4000
        // ms, and then gives way to the settings screen.
        Alert confirm = new Alert( null, new StringBuffer().append( name ).append( " " ).append( m_settingsScreen.onOffString( stateOn ) ).toString(), null, AlertType.INFO );
        confirm.setTimeout( 4000 );

        Display.getDisplay( this ).setCurrent( confirm, m_settingsScreen );
    }

    void settingEditorBack() {
        Display.getDisplay( this ).setCurrent( m_settingsScreen );
    }

    void settingsScreenBack( Displayable nextDisplayable ) {
        // Clearing the field makes the next visit to Settings build a fresh screen.
        m_settingsScreen = null;
        // If the settings screen leads back to the game canvas, the game is resumed before it is
        // shown.
        if ( m_game != null && nextDisplayable == m_game.getCanvas() )
            m_game.resume();
        Display.getDisplay( this ).setCurrent( nextDisplayable );
    }

    void settingsScreenEdit( String name, boolean stateOn ) {
        Display.getDisplay( this ).setCurrent( new SettingEditor( this, m_dictionary, name, stateOn ) );
    }
}
