/*
 * Builds a table of English user-interface strings indexed by short ids and hands them out through
 * getString. The ids come from a static counter in declaration order, so they are contiguous from
 * 0 and NUM_IDS, the count, sizes the table. The constructor ignores its locale and encoding and
 * fills the table from stringsEnUS. The instructions text is assembled at runtime with the
 * device's own names for the direction and fire keys.
 */
package isteam.koloomnz;

import javax.microedition.lcdui.Canvas;

/**
 * KolDictionary stores localized strings used by the game.
 */
public class KolDictionary
{
    // string id's
    private static short ix = 0;

    /**
     * Static initializers run top to bottom, so LABEL_CONTINUE is 0, LABEL_NEWGAME 1 and so on up
     * to LABEL_OFF at 18; inserting an id anywhere shifts all later ids but keeps them contiguous.
     */
    static final short LABEL_CONTINUE = ix++;
    static final short LABEL_NEWGAME = ix++;
    static final short LABEL_SETTINGS = ix++;
    static final short LABEL_HIGHSCORES = ix++;
    static final short LABEL_INSTRUCTIONS = ix++;
    static final short LABEL_ABOUT = ix++;
    static final short LABEL_BACK = ix++;
    static final short LABEL_NEXT = ix++;
    static final short LABEL_LEVEL = ix++;
    static final short LABEL_SCORE = ix++;
    static final short LABEL_OK = ix++;
    static final short LABEL_CANCEL = ix++;
    static final short LABEL_VERSION = ix++;
    static final short LABEL_DEFAULT_PLAYER = ix++;
    static final short LABEL_NONAME_PLAYER = ix++;
    static final short LABEL_SOUND = ix++;
    static final short LABEL_VIBRATION = ix++;
    static final short LABEL_ON = ix++;
    static final short LABEL_OFF = ix++;
    
    /**
     * The text ids continue the same sequence, from 19 for TEXT_INSTRUCTIONS to 22 for
     * TEXT_YOUR_SCORE.
     */
    static final short TEXT_INSTRUCTIONS = ix++;
    static final short TEXT_GAME_OVER = ix++;
    static final short TEXT_GAME_QUIT_PROMPT = ix++;
    static final short TEXT_YOUR_SCORE = ix++;
    
    /**
     * Read after the last increment, so it holds the number of ids (23) rather than the last id
     * (22).
     */
    static final short NUM_IDS = ix;

    private static KolDictionary instance = null;

    private String [] strings;

    KolDictionary( String locale, String encoding )
    {
        strings = stringsEnUS();
    }

    private String[] stringsEnUS()
    {
        // Every id needs an assignment below; a slot left unfilled stays null and getString would
        // return null for it.
        String[] table = new String[NUM_IDS];

        table[LABEL_CONTINUE] = "Continue";
        table[LABEL_NEWGAME] = "New game";
        table[LABEL_SETTINGS] = "Settings";
        table[LABEL_HIGHSCORES] = "Highscores";
        table[LABEL_INSTRUCTIONS] = "Instructions";
        table[LABEL_ABOUT] = "About";
        table[LABEL_BACK] = "Back";
        table[LABEL_NEXT] = "Next";
        table[LABEL_LEVEL] = "Level";
        table[LABEL_SCORE] = "Score";
        table[LABEL_OK] = "OK";
        table[LABEL_CANCEL] = "Cancel";
        table[LABEL_VERSION] = "Version";
        table[LABEL_DEFAULT_PLAYER] = "Player";
        table[LABEL_NONAME_PLAYER] = "Noname";
        table[LABEL_SOUND] = "Sound";
        table[LABEL_VIBRATION] = "Vibration";
        table[LABEL_ON] = "On";
        table[LABEL_OFF] = "Off";


        // A canvas is created only to ask the device which keys map to the game actions; no
        // delegate is set, which is fine because it is not displayed here.
        CloseableCanvas c = new CloseableCanvas("");
        // getKeyCode maps a game action to this device's key code and getKeyName gives that key's
        // label, so the instructions name the keys actually used on the phone.
        String up = c.getKeyName(c.getKeyCode(Canvas.UP));
        String down = c.getKeyName(c.getKeyCode(Canvas.DOWN));
        String left = c.getKeyName(c.getKeyCode(Canvas.LEFT));
        String right = c.getKeyName(c.getKeyCode(Canvas.RIGHT));
        String fire = c.getKeyName(c.getKeyCode(Canvas.FIRE));

        // LABEL_CONTINUE must already be filled because its text is embedded here; if it were
        // still null, StringBuffer would append the word "null".
        table[TEXT_INSTRUCTIONS] = new StringBuffer().
                  append("Koloomnz is another variation of the popular tetris theme. ").
                  append("Try to arrange 3 equally colored blocks into rows, columns or diagonal lines. ").
                  append("3 or more equal blocks will be destroyed and make room for other blocks above them.").
                  append("\n\n").
                  append("Every vanished block can make various points to the score:").
                  append("\n").
                  append("1 - if 3 blocks has been destroyed at one time").
                  append("\n").
                  append("2 - if 4-6 blocks has been destroyed at one time").
                  append("\n").
                  append("3 - if more than 6 blocks has been destroyed at one time").
                  append("\n").
                  append("Plus, every destruction makes 1 point on level 1, 2 points on level 2 etc.").
                  append("\n\n").
                  append("After 60 seconds, the level goes up. Highest level is level 9. Speed increases with every level.").
                  append("\n\n").
                  append("Use the ").
                  append(up).
                  append(" or ").
                  append(fire).
                  append(" keys to change the order of the ").
                  append("blocks within the falling block.").
                  append("\n").
                  append("Use the ").
                  append(down).
                  append(" key to drop down the falling block.").
                  append("\n").
                  append("Use the ").
                  append(left).
                  append(" / ").
                  append(right).
                  append(" keys to move the falling block ").
                  append("left or right.").
                  append("\n\n").
                  append("In the game screen, pressing an appropriate softkey causes ").
                  append("the game to pause. Use '").
                  append(table[LABEL_CONTINUE]).
                  append("' ").
                  append("to return to the game in progress.").
                  append("\n\n").toString();

        // Each slot is addressed by id, so the order of these assignments does not matter.
        table[TEXT_GAME_OVER] = "Game over";
        table[TEXT_YOUR_SCORE] = "Your score";
        table[TEXT_GAME_QUIT_PROMPT] = "Use softkey to quit";

        return table;

    }

    /**
     * Any id outside 0 to length-1 throws IllegalArgumentException naming the id and the table
     * length; for example, id 23 reports max=23.
     */
    String getString(int id)
    {
        if (id >= 0 && id < strings.length)
            return strings[id];
        else
        {
            throw new IllegalArgumentException("id=" + id + " is out of bounds. max=" + strings.length);
        }
    }

}
