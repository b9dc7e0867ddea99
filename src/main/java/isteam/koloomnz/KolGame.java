/*
 * Runs a falling-column colour-matching game on a MIDP Canvas. A background thread calls tick
 * about every MILLIS_PER_TICK ms, and the game state decides what each tick does. In the active
 * state the current koloomn falls until it lands. It then moves through search, destroy and drop
 * states until no run of three is left. Key presses go through processAction under the same lock
 * as tick, and paint redraws only the parts whose changed flags are set. The game can be written
 * to a record store and read back as one record.
 */
package isteam.koloomnz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class KolGame implements Runnable {

	private final static boolean DEMO = true;
	static final int MILLIS_PER_TICK = 10;		//The number of milliseconds between each tick (refresh)
	/**
	 * With 10 ms ticks, a level lasts (1000 / 10) * 60 = 6000 ticks of m_iGameCounter.
	 */
	static final int SECONDS_PER_LEVEL = 60;

	/**
	 * The field holds FIELD_WIDTH columns of FIELD_HEIGHT rows, indexed box[x][y] with y = 0 at
	 * the top.
	 */
	static final int FIELD_WIDTH = 7;
	static final int FIELD_HEIGHT = 15;

	static final int BACKGROUND_COLOR = 0xbbbbbb;
	static final int PANEL_COLOR = 0xffffff;
	static final int BORDER_COLOR = 0x000000;
	static final int MARGIN_WIDTH = 4;

	/**
	 * Indexed by the byte in a box cell. Index 0 is the marker for cells matched and waiting to be
	 * destroyed, so marked cells are drawn black for one tick. Indices 1 to 6 are the playable
	 * colours.
	 */
	static final int[] BOX_COLORS =
		 {
		 0x000000,  //No color
		 0x0000FF,  //Blue
		 0x00bb00,  //Green
		 0xff0000,  //Red
		 0x00ffFF,  //Cyan
		 0xcc00ff,  //Mauve
		 0xcccc00   //Yellow
		 };

     /**
      * Each constant takes the counter's value before it is incremented, so the states are 0 to 5
      * in declaration order.
      */
     private static int stateCounter = 0;
     static final int GAME_STATE_STOPPED = stateCounter++;
     static final int GAME_STATE_ACTIVE = stateCounter++;
     static final int GAME_STATE_PAUSED = stateCounter++;
     static final int GAME_STATE_PROCESSING_SEARCH = stateCounter++;
     static final int GAME_STATE_PROCESSING_DESTROY = stateCounter++;
     static final int GAME_STATE_PROCESSING_DROP = stateCounter++;

	 private final KoloomnzMIDlet m_midlet;
	 private final KolDictionary m_dictionary;
	 private final GameEffects m_gameEffects;
     private final Canvas m_canvas;

     /**
      * run loops only while this field refers to its own thread, so setting it to null or to a new
      * thread ends the old loop after its current pass.
      */
     private volatile Thread m_animationThread = null; //The game thread

	 private final int m_iGameWidth;
	 private final int m_iGameHeight;
	 private final Font m_smallFont;
	 private final Font m_largeFont;

	 /**
	  * Set whenever a part of the screen needs drawing, and cleared by drawGame once it has drawn.
	  * run repaints only while at least one is set.
	  */
	 private boolean m_bChangedField;
	 private boolean m_bChangedKoloomn;
	 private boolean m_bChangedNext;
	 private boolean m_bChangedText;

	 /**
	  * Becomes true once the canvas is seen shown after start or resume. Only then does a hidden
	  * canvas pause the game, so a game is not paused before it first appears.
	  */
	 private boolean m_bHasBeenShown = false;
     private int m_iGameState = GAME_STATE_STOPPED;

     /**
      * Cell values: -1 is empty, 0 is matched and due for destruction, and 1 to 6 is a colour from
      * BOX_COLORS.
      */
     public byte[][] box;

     private Koloomn m_koloomn = null;
     private Koloomn m_next = null;
     private int m_iBoxWidth;
     private int m_iBoxHeight;
     private int m_iFieldLeft;
     private int m_iFieldTop;
     private int m_iFieldWidth;
     private int m_iFieldHeight;
     private int m_iPanelLeft;
     private int m_iPanelTop;
     private int m_iPanelWidth;
     private int m_iPanelCenter;

	 private int m_iLevel;
     private int m_iSleepCounter;
     private int m_iGameCounter;
     private int m_iScore;

     /**
      * The cells processSearch treats as middles of a possible run of three. It starts as the
      * whole field, so the first search after a load checks every cell.
      */
     private CRect m_searchRect = new CRect(0, 0, FIELD_WIDTH-1, FIELD_HEIGHT-1);
     /**
      * Set by processDestroy to the bounding box of the cells it cleared. processDrop only lets
      * columns inside it fall.
      */
     private CRect m_dropRect;

     private String m_sDebug = "";

     private int m_keyPressCounter = 0;

     /**
      * Constructs a new game.
      */
	 public KolGame(final KoloomnzMIDlet midlet, final KolDictionary dictionary, final GameEffects gameEffects, final Canvas canvas)
	 {
	   	m_midlet = midlet;
		m_dictionary = dictionary;
		m_gameEffects = gameEffects;
	   	m_canvas = canvas;
		m_iGameWidth = m_canvas.getWidth();
	 	m_iGameHeight = m_canvas.getHeight();
		((SettableDelegate)m_canvas).setDelegate(this);
	 	m_smallFont = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	 	m_largeFont = Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		//calculate display variables depending on screen resolution
		m_iBoxHeight = m_canvas.getHeight() / FIELD_HEIGHT;
    	// Boxes are square and sized to fit the height. On a 176x208 canvas: 208 / 15 = 13 px,
    	// field 91x195, top (208 - 195) / 2 = 6.
    	m_iBoxWidth = m_iBoxHeight;

		//box
		box = new byte[FIELD_WIDTH][FIELD_HEIGHT];

    	//field
    	m_iFieldWidth = FIELD_WIDTH * m_iBoxWidth;
		m_iFieldHeight = FIELD_HEIGHT * m_iBoxHeight;

		//field position
		m_iFieldLeft = MARGIN_WIDTH;

		m_iFieldTop = (m_canvas.getHeight() - m_iFieldHeight) / 2;

    	//panel
    	m_iPanelLeft = m_iFieldLeft + m_iFieldWidth + MARGIN_WIDTH;
		m_iPanelTop = MARGIN_WIDTH;
    	// Continuing the 176x208 example, the panel starts at 4 + 91 + 4 = 99 and is 176 - 91 - 12
    	// - 1 = 72 wide, so its centre is 99 + 36 = 135.
    	m_iPanelWidth = m_canvas.getWidth() - m_iFieldWidth - 3 * MARGIN_WIDTH - 1;

    	//center panel horizontally
    	m_iPanelCenter = m_iPanelLeft + m_iPanelWidth / 2;
	}

	/**
	 * Serialises the game in the order continueGame reads it. That is three ints, then the 105
	 * field bytes column by column, then the next koloomn, then the current one if it exists.
	 * m_next must be non-null, as it is after newGame or continueGame.
	 */
	public byte[] getBytes() throws IOException {

        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteOutput);

        //=============================================
        //Count 		- 4 bytes
        //Score 		- 4 bytes
        //Level 		- 4 bytes
        //Box      		- [0..6][0..14] bytes
        //Next         	- 11 bytes
        //Current koloomn	- 11 bytes (omitted if there is none)
        //=============================================

        //Count
        output.writeInt(m_iGameCounter);
        //Score
        output.writeInt(m_iScore);
        //Level
        output.writeInt(m_iLevel);

    	// Column-major order: all rows of column 0 first. continueGame reads in this same order.
    	for (int x = 0; x < FIELD_WIDTH; x++)
    	{
    		for (int y = 0; y < FIELD_HEIGHT; y++)
    		{
    			output.writeByte(box[x][y]);
	        }
	    }

        output.write(m_next.getBytes());

        // The current koloomn is absent between landing and the next tick, so it is written only
        // when present. The reader treats end of data as no current koloomn.
        if (m_koloomn != null) {
            output.write(m_koloomn.getBytes());
        }

        //flush output
        output.flush();
        return byteOutput.toByteArray();
    }

    /**
     * Continues a game from the given bytes.
     *
     * @param bytes the bytes to continue
     * @exception IOException if an I/O error occurs in reading from the stream
     */
    private void continueGame(byte[] bytes) throws IOException
    {
        // Reads what getBytes writes, in the same order. It refills box in place, and replaces
        // both koloomns with new objects whose position and cells come from the data.
        ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
        DataInputStream input = new DataInputStream(byteInput);

        //Count
        m_iGameCounter = input.readInt();
        //Score
        m_iScore = input.readInt();
        //Level
        m_iLevel = input.readInt();
        //refresh sleep counter depending on new level...
        refreshSleepCounter();

    	// Must match the column-major order of getBytes, or cells load into the wrong places.
    	for (int x = 0; x < FIELD_WIDTH; x++)
    	{
    		for (int y = 0; y < FIELD_HEIGHT; y++)
    		{
		    	box[x][y] = input.readByte();
	    	}
	    }
    		
    		
    	//Create next
        m_next = new Koloomn(this);
        // The next koloomn is read as left, top and then KOL_LENGTH cell bytes.
        m_next.left = input.readInt();
        m_next.top = input.readInt();
        input.read(m_next.box, 0, Koloomn.KOL_LENGTH);
    	
    	// Data from a save without a current koloomn ends here, so the EOFException from readInt
    	// leaves m_koloomn null. tick then promotes the next koloomn.
    	try
    	{	
		//Create current koloomn
		m_koloomn = new Koloomn(this);
		m_koloomn.left = input.readInt();
		m_koloomn.top = input.readInt();
		input.read(m_koloomn.box, 0, Koloomn.KOL_LENGTH);
		}
	    catch (EOFException x)
	    {
	    	m_koloomn = null;
	    }
    }

  	/**
    * If a game was saved by the player then open it and continue it
    */
    public boolean loadGame()
    {
    	// Restores the first saved record, if any, and leaves the game paused. It returns false
    	// when there is no record or when opening or reading fails, including data too short for
    	// the fixed part.
    	RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;

        try
        {
            recordStore = RecordStore.openRecordStore("Koloomnz.Savegame", true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);

            //Open the first record stored
            if (recordEnumeration.hasNextElement()) {
           	byte[] gameBytes = recordEnumeration.nextRecord();
               	// Resets the enumeration before it is destroyed in closeRecordStore.
               	recordEnumeration.reset();

               	//Continue the game
               	continueGame(gameBytes);
               	// The loaded game waits paused for Continue, so stop() saves it again.
               	m_iGameState = GAME_STATE_PAUSED;

            } else {
               	return false;
            }
        } catch (Exception e) {
            // Any failure, including an IOException from continueGame, reports no loaded game. The
            // finally block still closes the store.
            return false;
        } finally {
            closeRecordStore(recordStore, recordEnumeration);
        }
        
        return true;
    }

    public boolean isPaused()
    {
		return (m_iGameState==GAME_STATE_PAUSED);
	}

    /**
     * If a game is currently in progress then it is saved to the record store
     */
    public void saveGame()
    {
    	// Keeps at most one saved game. The first existing record is removed, and a new one is
    	// added only while the game is not stopped. A finished game therefore leaves the store
    	// without a record.
    	RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;

        try
        {
        	recordStore = RecordStore.openRecordStore("Koloomnz.Savegame", true);
            recordEnumeration = recordStore.enumerateRecords(null, null, false);

            //Delete any old already stored game
            if (recordEnumeration.hasNextElement()) {
   	            // Only the first record in the enumeration is removed; loadGame also reads only
   	            // the first one.
   	            int id = recordEnumeration.nextRecordId();
        	   	recordStore.deleteRecord(id);
            }

        	//Save the game
    	    if (m_iGameState != GAME_STATE_STOPPED) {
                // The game is not stopped, so m_next is set as getBytes requires. An exception
                // here leaves the old record already deleted.
                byte[] gameBytes = getBytes();
				recordStore.addRecord(gameBytes, 0, gameBytes.length);
            }
        } catch (Exception e) {
        	//Ignore the exception because either the game will not have been saved or the old saved game will not have been deleted.
        } finally {
            closeRecordStore(recordStore, recordEnumeration);
        }
    }

    /**
     * Releases the enumeration and closes the record store that loadGame or saveGame opened
     */
    private void closeRecordStore(RecordStore recordStore, RecordEnumeration recordEnumeration)
    {
        // Takes nulls, so it can run from a finally block after openRecordStore or
        // enumerateRecords failed. The enumeration is destroyed before the store it belongs to is
        // closed.
        try
        {
            if (recordEnumeration != null) recordEnumeration.destroy();
            if (recordStore != null) recordStore.closeRecordStore();
        } catch (Exception e) {
        	//Nothing more can be released
        }
    }

	public Canvas getCanvas()
    {
		return m_canvas;
	}

    public int getScore()
    {
    	return m_iScore;
    }

    /**
     * Selects a random color. Never returns 0. That is used to mark boxes for destruction
     */
    public byte randomColor()
    {
    	// With seven entries the range is BOX_COLORS.length - 1 = 6, plus 1. When KolUtils.random
    	// gives a value from 0 to n - 1, the result is 1 to 6, keeping clear of the 0 destruction
    	// marker.
    	return (byte)(KolUtils.random(BOX_COLORS.length - 1) + 1);
    }

    /**
     * Starts a new game
     */
    public void newGame(int iDifficultyLevel)
    {
        // Only sets up data; the caller starts the thread with start(), which puts the state into
        // search mode.
        m_iGameCounter = 0;
        m_iScore = 0;
        m_iLevel = iDifficultyLevel;
		//refresh sleep counter to be able to drop blocks correctly...
        refreshSleepCounter();

		m_koloomn = new Koloomn(this);
        m_next = new Koloomn(this);

        // Every cell becomes -1 (empty). The first search after start therefore finds nothing and
        // switches to the active state.
        for (int x = 0; x < FIELD_WIDTH; x++)
        {
        	for (int y = 0; y < FIELD_HEIGHT; y++)
	        {
	        	box[x][y] = -1;
	        }
        }
    }

    /**
     * Stops the game and displays the appropriate message
     */
    public void endGame()
    {
		// Clearing the koloomn and setting every flag makes drawGame draw the game-over screen on
		// the next repaint.
		m_gameEffects.play(Sounds.SOUND_GAME_OVER);

        m_iGameState = GAME_STATE_STOPPED;
        m_koloomn = null;
        m_bChangedField = true;
        m_bChangedKoloomn = true;
        m_bChangedNext = true;
        m_bChangedText = true;
    }

    /**
     * Rotates or moves the koloomn
	 * @param <code>gameAction</code> indicates the direction that the koloomn should be rotated/moved
	 * @return <code>true</code> if the koloomn can be rotated/moved in that direction<br>
	 * <code>false</code> if the koloomn can't be rotated/moved in that direction
     */
    public synchronized boolean processAction(int gameAction)
    {
        // While paused and visible, any key resumes the game and is used up, so the koloomn does
        // not also move.
        if (m_iGameState == GAME_STATE_PAUSED && m_canvas.isShown())
        {
        	resume();
	        return false;
        }

        if (m_iGameState == GAME_STATE_STOPPED) {
        	return false;
        }

        if (m_koloomn == null) {
            return false;
        }

		// The move or rotation is left to Koloomn. Only a successful one triggers a redraw, which
		// repaint forces to finish before this method returns.
		boolean bResult = m_koloomn.processAction(gameAction);

        if (bResult)
        {
            m_bChangedKoloomn = true;
        	repaint();
		}

        return bResult;
    }

    /**
     * Drops the koloomn
     */
    public void dropKoloomn()
    {
		// Called from tick under the game's lock. m_koloomn must be non-null and inside the field,
		// since its cells are copied into box[left][top..top+KOL_LENGTH-1].
		m_gameEffects.play(Sounds.SOUND_KOLOOMN_DROP);
		m_bChangedField = true;

        for (int i = 0; i < Koloomn.KOL_LENGTH; i++) {
            box[m_koloomn.left][m_koloomn.top + i] = m_koloomn.box[i];
        }

        // Covers the landed column plus one column on each side, and from one row above its top to
        // one row below its last cell. For left 3 and top 10 with three cells, that is columns 2
        // to 4 and rows 9 to 13. processSearch clips the edges to the field.
        m_searchRect = new CRect(m_koloomn.left - 1, m_koloomn.top - 1, m_koloomn.left + 1, m_koloomn.top + Koloomn.KOL_LENGTH);
        m_koloomn = null;
        m_iGameState = GAME_STATE_PROCESSING_SEARCH;
    }

    /**
     * Updates the game state. Called by the animation thread whenever the game state should be updated.
     * It holds the game's lock, as processAction does, so a key never finds the koloomn landed midway.
     */
    public synchronized void tick()
    {
        // isDemoVersion returns false, so the ticks always run the game.
        if (isDemoVersion())
        {
			return;
		}

        // A stopped game keeps asking for a field redraw; drawGame then shows the game-over
        // screen.
        if (m_iGameState == GAME_STATE_STOPPED) {
			m_koloomn = null;
            m_bChangedField = true;
        	m_bChangedKoloomn = true;
		    return;
        }

        // Counts ticks in the current level and is saved with the game, so a restored game keeps
        // its progress toward the next level.
        m_iGameCounter++;

        // Levels rise only while below 9, one every 6000 ticks. Level 9 is the fastest speed
        // refreshSleepCounter produces.
        if ((m_iLevel < 9) && (m_iGameCounter >= (1000 / KolGame.MILLIS_PER_TICK) * KolGame.SECONDS_PER_LEVEL))
        {
        	m_iGameCounter = 0;
            m_iLevel++;
            // The new level is drawn on a cleared canvas, so everything on it is drawn again.
            m_bChangedField = true;
            m_bChangedKoloomn = true;
            m_bChangedNext = true;
            m_bChangedText = true;
        }

	    if (m_iGameState == GAME_STATE_ACTIVE)
	    {
    		if (m_koloomn == null)
    		{
			    // A new koloomn is taken only after the previous one landed. If the next one
			    // cannot enter the field, the game ends instead.
			    if (m_next.checkGameOver()) {
    			    endGame();
					return;
    		    }

    			m_koloomn = m_next;
                m_next = new Koloomn(this);
	    	  	m_bChangedKoloomn = true;
	    	  	m_bChangedNext = true;
    		} else {
    	        // The koloomn moves down one row each time this counter reaches zero. At level 0
    	        // that is every 145 ticks, about 1.45 s.
    	        m_iSleepCounter--;

                if (m_iSleepCounter <= 0) {
	    	        refreshSleepCounter();

        	    	// The counter is refreshed first, so a koloomn that moves down waits a full
        	    	// period before its next step.
        	    	if (m_koloomn.checkDropped()) {
	        	        dropKoloomn();
                    } else {
                        m_koloomn.top++;
    	    	        m_bChangedKoloomn = true;
        	        }
                }
    		}
        } else if (m_iGameState == GAME_STATE_PAUSED) {
        	return;
        } else if (m_iGameState == GAME_STATE_PROCESSING_SEARCH) {
            // A match marks cells with 0 and switches to destroy on the next tick. The marked
            // cells are drawn black for that one tick in between.
            if (processSearch()) {
                m_bChangedField = true;
                m_iGameState = GAME_STATE_PROCESSING_DESTROY;
            } else {
                m_iGameState = GAME_STATE_ACTIVE;
            }
        } else if (m_iGameState == GAME_STATE_PROCESSING_DESTROY) {
            // Destroy always hands over to drop, even when nothing was cleared.
            int iDestroyed = processDestroy();

            if (iDestroyed > 0) {
				m_gameEffects.play(Sounds.SOUND_BLOCK_DESTROY);
	            m_bChangedField = true;
                m_bChangedText = true;

                //count score
                if ((iDestroyed >= 4) && (iDestroyed <= 6))
                    iDestroyed *= 2;
                else if (iDestroyed > 6)
                    iDestroyed *= 3;

                // Clearing 3 cells scores 3 + level. Clearing 4 to 6 scores double, e.g. 5 gives
                // 10 + level. Clearing more than 6 scores triple, e.g. 8 gives 24 + level.
                m_iScore += iDestroyed + m_iLevel;
            }

            m_iGameState = GAME_STATE_PROCESSING_DROP;
        } else if (m_iGameState == GAME_STATE_PROCESSING_DROP) {
            // processDrop moves each column at most one row per tick, so this state repeats until
            // nothing falls. The game then searches again to find chains made by the falls.
            if (processDrop()) {
                m_gameEffects.vibrate();
				m_gameEffects.play(Sounds.SOUND_BLOCK_FALL);
                m_bChangedField = true;
            } else {
                m_iGameState = GAME_STATE_PROCESSING_SEARCH;
            }
        }
    }

    /**
     * Search box for 3+ colors vertically, horizontally or diagonally
     */
    private boolean processSearch()
    {
        // Treats each non-empty cell in m_searchRect as the middle of a possible run of three in
        // four directions. Marks go into a separate grid and are copied into box only after the
        // scan. Cells still keep their colours during the scan, so overlapping runs, such as five
        // in a row, are all found.
        boolean result = false;
        byte[][] aSearch = new byte[FIELD_WIDTH][FIELD_HEIGHT];

        // m_searchRect can extend one cell past the field from dropKoloomn or processDrop, so it
        // is clipped before indexing.
        if (m_searchRect.left < 0) { m_searchRect.left = 0; }
        if (m_searchRect.top < 0) { m_searchRect.top = 0; }
        if (m_searchRect.right >= FIELD_WIDTH) { m_searchRect.right = FIELD_WIDTH - 1; }
        if (m_searchRect.bottom >= FIELD_HEIGHT) { m_searchRect.bottom = FIELD_HEIGHT - 1; }

        for (int x = 0; x < FIELD_WIDTH; x++)
        {
            for (int y = 0; y < FIELD_HEIGHT; y++)
            {
                aSearch[x][y] = -1;
            }
        }

        // Neighbours of a middle cell can lie one cell outside the rectangle, so the runs found
        // may reach one cell beyond it.
        for (int x = m_searchRect.left; x <= m_searchRect.right; x++)
	      {
    	      for (int y = m_searchRect.top; y <= m_searchRect.bottom; y++)
        	  {
		  		byte iColor = box[x][y];

            	if (iColor == -1) continue;

                // k picks a direction by its step (dx, dy). Testing the cell at -step and the cell
                // at +step covers both ends of the line: the two diagonals, the horizontal and the
                // vertical.
                for (int k = 1; k <= 4; k++)
                {
                	int dx = 0, dy = 0;     //find colors regardless of direction

                    switch (k)
                    {
                        case 1:
                            dx = -1;
                            dy = -1;
                            break;
                        case 2:
                            dx = -1;
                            dy = 1;
                            break;
                        case 3:
                            dx = -1;
                            dy = 0;
                            break;
                        case 4:
                            dx = 0;
                            dy = -1;
                            break;
                    }

                    // Both neighbours must be inside the field, so edge cells are never middles in
                    // a direction that would leave it.
                    if ((x+dx >= 0) && (x+dx < FIELD_WIDTH) && (x-dx >= 0) && (x-dx < FIELD_WIDTH) && (y+dy >= 0) && (y+dy < FIELD_HEIGHT) && (y-dy >= 0) && (y-dy < FIELD_HEIGHT))
                    {
                    	// Empty cells were skipped above, so only three equal colours match, never
                    	// three empty cells.
                    	if ((box[x-dx][y-dy] == iColor) && (box[x+dx][y+dy] == iColor))
                        {
                            aSearch[x-dx][y-dy] = 0;
                            aSearch[x+dx][y+dy] = 0;
                            aSearch[x][y] = 0;
                            result = true;
                        }
                    }
				}
            }
        }

        // Marked cells become 0 in box; all other cells keep their value.
        if (result)
        {
           	for (int col = 0; col < FIELD_WIDTH; col++)
            {
                for (int y = 0; y < FIELD_HEIGHT; y++)
                {
                    byte iColor = aSearch[col][y];

                    if (iColor != -1) box[col][y] = iColor;
                }
            }
		}

        return result;
    }

    /**
     * Destroy box in m_searchRect
     */
    private int processDestroy()
    {
        // Marked cells can be up to one cell outside m_searchRect, since they can be neighbours of
        // a middle, so the scan uses a copy grown by one on each side and clipped.
        int iResult = 0;
        CRect r = m_searchRect.clone();

        // Only the copy is grown; m_searchRect is replaced at the end by the area actually
        // cleared.
        r.left--;
        r.right++;
        r.top--;
        r.bottom++;

        if (r.left < 0) { r.left = 0; }
        if (r.top < 0) { r.top = 0; }
        if (r.right >= FIELD_WIDTH) { r.right = FIELD_WIDTH - 1; }
        if (r.bottom >= FIELD_HEIGHT) { r.bottom = FIELD_HEIGHT - 1; }

        // A new rectangle to hold the bounding box of cleared cells. The first cleared cell sets
        // all four edges through the isEmpty branch.
        m_dropRect = new CRect();

        for (int x = r.left; x <= r.right; x++) {
            for (int y = r.top; y <= r.bottom; y++) {
	         	if (box[x][y] == 0) {
                    box[x][y] = -1;
                    iResult++;

                    if (m_dropRect.isEmpty()) {
                    	m_dropRect.left = x;
                        m_dropRect.right = x;
                        m_dropRect.top = y;
                        m_dropRect.bottom = y;
                    } else {
                        // x rises through the scan, so the first cleared cell already has the
                        // smallest x and left never needs to shrink.
                        if (x > m_dropRect.right) m_dropRect.right = x;
                        if (y < m_dropRect.top) m_dropRect.top = y;
                        if (y > m_dropRect.bottom) m_dropRect.bottom = y;
                    }
                }
            }
        }

        // The cleared area becomes the starting search area. processDrop then widens it around
        // every cell it moves.
        m_searchRect = m_dropRect.clone();
        return iResult;
    }

    /**
     * Drop box in m_dropRect. Return true if something is dropped, false if nothing is dropped
     */
    private boolean processDrop()
    {
        // Each tick it drops each column in m_dropRect one step. In each column, the stack above
        // the lowest gap that has a block over it moves down one row. The moved cells are added to
        // m_searchRect so the next search covers them. It returns true while any column moved.
        boolean bResult = false;

        for (int x = m_dropRect.left; x <= m_dropRect.right; x++) {
            // The scan starts at the lowest cleared row and stops at row 1, since row 0 has no
            // cell above it.
            for (int y = m_dropRect.bottom; y >= 1; y--) {
                if ((box[x][y] == -1) && (box[x][y-1] != -1)) {
                    //rect that needs to be searched for possible colors
                    if (m_searchRect.isEmpty()) {
                        // The rectangle grows by one column on each side of the gap and one row
                        // above and below it. Rows above the moved stack are added by the top
                        // update below.
                        m_searchRect.left = x-1;
                        m_searchRect.right = x+1;
                        m_searchRect.top = y-1;
                        m_searchRect.bottom = y+1;
                    } else {
                        if (x-1 < m_searchRect.left) { m_searchRect.left = x-1; }
                        if (x+1 > m_searchRect.right) { m_searchRect.right = x+1; }
                        if (y+1 > m_searchRect.bottom) { m_searchRect.bottom = y+1; }
                    }

                    // Stays 0 when the shift reaches the top row without copying an empty cell,
                    // meaning the column was full up to row 0.
                    int top = 0;

                    // Shifts the column down one cell from the gap upward until an empty cell is
                    // copied. A block in row 0 moves down to row 1, leaving row 0 empty.
                    for (int i = y; i >= 1; i--) {
                        byte iColor = box[x][i-1];

                        box[x][i] = iColor;

                        if (iColor == -1) {
                            top = i;
                            break;
                        }
                    }
                    // In a full column, row 0 was copied down but not cleared, so it is emptied
                    // here.
                    if (top == 0) box[x][0] = -1;

                    // Adds the row above the moved stack to the search area. When top is 0 this
                    // gives -1, which processSearch clips.
                    if (top - 1 < m_searchRect.top) { m_searchRect.top = top - 1; }

                    bResult = true;
                    // Only one gap per column per tick, so blocks fall one row per tick and the
                    // player sees them drop.
                    break;
                }
            }
        }

        return bResult;
    }

    /**
     * Draw the game. Only draws the parts that change.
     * If everything changes then all parts are drawn.
     */
    private void drawGame(Graphics g)
    {
        // Draws from the changed flags and then clears them all. Whatever is not flagged stays as
        // last drawn on the canvas.
        if (isDemoVersion())
        {
        	drawDemoVersion(g);
        	return;
        }

		if (m_iGameState == GAME_STATE_STOPPED) {
			drawGameOver(g);

            m_bChangedField = false;
        	m_bChangedKoloomn = false;
    	    m_bChangedNext = false;
			m_bChangedText = false;
		    return;
		}

        // The whole canvas is cleared only when field and text both changed, as on start, resume
        // or a new level. That redraws every part.
        if (m_bChangedField && m_bChangedText) {
            int width = m_canvas.getWidth();
            int height = m_canvas.getHeight();

	    	g.setColor(BACKGROUND_COLOR);
    		g.fillRect(0, 0, width, height);
        }

    	if (m_bChangedField) {
		    drawField(g);
        }

        int iAnchor = Graphics.HCENTER | Graphics.TOP;
    	int iTop = m_iPanelTop;

	    //draw next
    	if (m_bChangedNext) {
            // Panel text is drawn without setting a colour, so it uses whatever colour the last
            // drawing call left.
            g.setFont(m_smallFont);
			g.drawString(m_dictionary.getString(KolDictionary.LABEL_NEXT), m_iPanelCenter, iTop, iAnchor);
        }

    	// The next-koloomn area and the label are skipped even when not redrawn, so level and
    	// score always land at the same height.
    	iTop += m_smallFont.getHeight();
    	iTop += Koloomn.KOL_LENGTH * m_iBoxHeight + MARGIN_WIDTH;

	    //draw level
	    if (m_bChangedText) {
            g.setFont(m_smallFont);
            g.drawString(m_dictionary.getString(KolDictionary.LABEL_LEVEL), m_iPanelCenter, iTop, iAnchor);
    		iTop += m_smallFont.getHeight();
            g.setFont(m_smallFont);
            g.drawString(String.valueOf(m_iLevel), m_iPanelCenter, iTop, iAnchor);
    		iTop += m_smallFont.getHeight() + MARGIN_WIDTH;

    	    //draw score
    	    g.setFont(m_smallFont);
        	g.drawString(m_dictionary.getString(KolDictionary.LABEL_SCORE), m_iPanelCenter, iTop, iAnchor);
    		iTop += m_smallFont.getHeight();
            g.setFont(m_smallFont);
    	    g.drawString(String.valueOf(m_iScore), m_iPanelCenter, iTop, iAnchor);
        }

	    //draw koloomn
    	if (m_bChangedKoloomn && (m_koloomn != null)) {
    		// The field is redrawn first to erase the koloomn at its old position. Only then is it
    		// drawn at the new one.
    		if (!m_bChangedField) {
				drawField(g);
            }

	    	drawKoloomn(g, m_koloomn);
		}

        //draw next koloomn
    	if (m_bChangedNext) {
	    	drawKoloomn(g, m_next);
        }

	    // Cleared after drawing. run repaints only while a flag is set, so nothing is drawn again
	    // until something changes.
	    m_bChangedField = false;
    	m_bChangedKoloomn = false;
	    m_bChangedNext = false;
	    m_bChangedText = false;

        if (m_sDebug != "") {
            g.setColor(BORDER_COLOR);
            g.setFont(m_smallFont);
            g.drawString(m_sDebug, m_iGameWidth, m_iGameHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Draw the field (the box and the little blocks)
     */
    private void drawField(Graphics g)
    {
        // Repaints the panel background and every non-empty cell. Any koloomn drawn over the field
        // is erased until drawKoloomn runs again.
        drawPanel(g, m_iFieldLeft, m_iFieldTop, m_iFieldWidth, m_iFieldHeight);

        for (int x = 0; x < FIELD_WIDTH; x++) {
            for (int y = 0; y < FIELD_HEIGHT; y++) {
                byte iColor = box[x][y];
                if (iColor != -1) drawBox(g, m_iFieldLeft, m_iFieldTop, x, y, iColor);
            }
        }

        // Resets the clip to the whole game area after the field is drawn.
        g.setClip(0, 0, m_iGameWidth, m_iGameHeight);
    }

    /**
     * Draw a koloomn
     */
    private void drawKoloomn(Graphics g, Koloomn k)
    {
    	if (k == null) return;

        int iLeft, iTop;

    	if (k == m_next) {
	        // For the next koloomn, its left and top are cancelled out of the offset. Its first
	        // cell is drawn centred in the panel, one small-font line below the panel top,
	        // wherever the koloomn's own position is.
	        iLeft = m_iPanelCenter - k.left * m_iBoxWidth - m_iBoxWidth / 2;
	        iTop = m_iPanelTop - k.top * m_iBoxHeight + m_smallFont.getHeight();
        } else {
    		iLeft = m_iFieldLeft;
        	iTop = m_iFieldTop;
        }

		for (int i = 0; i < Koloomn.KOL_LENGTH; i++) {
            drawBox(g, iLeft, iTop, k.left, k.top + i, k.box[i]);
        }
    }

    /**
     * Draw (a little block of) the koloomn
     */
    private void drawBox(Graphics g, int left, int top, int col, int row, byte color)
    {
	    // Converts a field cell to pixels from the given origin, so one method draws both the
	    // field and the next koloomn in the panel.
	    int x = left + col * m_iBoxWidth;
    	int y = top + row * m_iBoxHeight;

	    // An empty cell is painted in the panel colour without a border, which erases whatever was
	    // drawn there.
	    if (color == -1) {
    	    g.setColor(PANEL_COLOR);
	    } else {
    	    g.setColor(BOX_COLORS[color]);
        }

	    g.fillRect(x, y, m_iBoxWidth, m_iBoxHeight);

    	if (color != -1) {
	        g.setColor(BORDER_COLOR);
    	    g.drawRect(x, y, m_iBoxWidth, m_iBoxHeight);
        }
    }

    /**
     * Calculate the sleep time. The level used is the level of the game.
     * This determines the speed of the game. It is lower for higher levels.
     */
    private void refreshSleepCounter()
    {
        // Gives the number of ticks between falls: level 0 gives 9 * 15 + 10 = 145 and level 9
        // gives 10. With 10 ms ticks that is 1.45 s down to 0.1 s.
        m_iSleepCounter = (9 - m_iLevel) * 15 + 10;
    }

    /**
     * Draw a pretty frame around the given rectangle
     */
    private void drawFrame(Graphics g, int x, int y, int width, int height)
    {
		g.setColor(BORDER_COLOR);
		// drawRect outlines width + 1 by height + 1 pixels, which is why full-screen panels are
		// passed the size minus one.
		g.drawRect(x, y, width, height);
    }

    /**
     * Draw a panel of the given rectangle
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height)
    {
    	g.setColor(PANEL_COLOR);
        g.fillRect(x, y, width, height);
        drawFrame(g, x, y, width, height);
    }

    private void drawGameOver(Graphics g) {

	  // Covers the whole canvas so nothing of the game shows behind the message.
	  drawPanel(g, 0, 0, m_iGameWidth - 1, m_iGameHeight - 1);

    	// One large line plus three small ones (score, a blank gap and the prompt) make up the
    	// text height used to centre it vertically.
    	int iHeight = m_largeFont.getHeight() * 1 + m_smallFont.getHeight() * 3;
        int top = (m_iGameHeight - iHeight) / 2;
    	int center = m_iGameWidth / 2;
        final int anchor = Graphics.HCENTER | Graphics.TOP;

        g.setColor(BORDER_COLOR);
    	g.setFont(m_largeFont);
    	g.drawString(m_dictionary.getString(KolDictionary.TEXT_GAME_OVER), center, top, anchor);
        top += m_largeFont.getHeight();
    	g.setFont(m_smallFont);
    	g.drawString(m_dictionary.getString(KolDictionary.TEXT_YOUR_SCORE) + ": " + String.valueOf(m_iScore), center, top, anchor);
        top += m_smallFont.getHeight() * 2;
    	g.drawString(m_dictionary.getString(KolDictionary.TEXT_GAME_QUIT_PROMPT), center, top, anchor);
        top += m_smallFont.getHeight();
    }

    /**
     * Is this the Demo version?
     */
    private boolean isDemoVersion()
    {
    	return false;
    }
    /**
     * Draw the Demo version message
     */
    private void drawDemoVersion(Graphics g) {
    	// Covers the screen with a centred message, laid out the same way as drawGameOver.
    	drawPanel(g, 0, 0, m_iGameWidth - 1, m_iGameHeight - 1);

    	int iHeight = m_largeFont.getHeight() * 1 + m_smallFont.getHeight() * 4;
        int top = (m_iGameHeight - iHeight) / 2;
    	int center = m_iGameWidth / 2;
        final int anchor = Graphics.HCENTER | Graphics.TOP;

	    g.setColor(0xff0000);
    	g.setFont(m_largeFont);
	    g.drawString("Demo version!", center, top, anchor);
        top += m_largeFont.getHeight();

	    g.setColor(BORDER_COLOR);
    	g.setFont(m_smallFont);
	    g.drawString("visit our web site:", center, top, anchor);
        top += m_smallFont.getHeight();
	    g.drawString("www.game-vendor.example", center, top, anchor);
        top += m_smallFont.getHeight() * 2;
        g.drawString("Press any key...", center, top, anchor);

	    // Puts a running game into the paused state each time this screen is drawn.
	    pause();
    }

    /**
     * Starts the game thread
     */
    public void start() {
		// Every flag is set so the first paint draws the whole screen.
		m_bChangedField = true;
		m_bChangedKoloomn = true;
		m_bChangedNext = true;
		m_bChangedText = true;
        // Starting in search mode runs processSearch first. After newGame the field is empty, so
        // the game goes straight to active.
        m_iGameState = GAME_STATE_PROCESSING_SEARCH;

		m_bHasBeenShown = false;
        // Each start makes a new thread. Any older thread sees it is no longer m_animationThread
        // and leaves its loop.
        m_animationThread = new Thread(this);
        m_animationThread.start();
		m_gameEffects.setUseSound(Settings.getUseSound());
		m_gameEffects.setUseVibration(Settings.getUseVibration());
		m_gameEffects.resume();
    }

    public void stop() {
    	// run sees the null and ends after its current pass; the game state itself is left
    	// unchanged.
    	m_animationThread = null;
		saveGame();
		m_gameEffects.pause();
    }

    public void pause() {
    	// Changes state under the same lock as tick and processAction, so a tick never sees the
    	// state change midway.
    	synchronized (this) {
    		// A finished game stays stopped, so stop() does not save it again once it is hidden.
    		if (m_iGameState != GAME_STATE_STOPPED)
				m_iGameState = GAME_STATE_PAUSED;
		}
		m_gameEffects.pause();
    }


    public void resume() {
    	// stop() (on pauseApp or exit) ends the animation thread, and only start() makes a new one.
    	if (m_animationThread == null) {
    		start();
    		return;
    	}

    	// The thread is still running, so only the state and flags are reset. Search mode rechecks
    	// the last search area before play goes on.
    	synchronized (this) {
			m_bHasBeenShown = false;
            m_iGameState = GAME_STATE_PROCESSING_SEARCH;
    		m_bChangedField = true;
			m_bChangedKoloomn = true;
			m_bChangedNext = true;
	        m_bChangedText = true;
		}

		m_gameEffects.setUseSound(Settings.getUseSound());
		m_gameEffects.setUseVibration(Settings.getUseVibration());
		m_gameEffects.resume();
    }

    /**
     * The animation thread
     */
    public void run()
    {
        // Kept to compare with m_animationThread, which start and stop replace from other threads.
        Thread currentThread = Thread.currentThread();

    	try {

            while (currentThread == m_animationThread) {
            	long startTime = System.currentTimeMillis();

	        	// While paused, the body is skipped; only resume or start take the game out of the
	        	// paused state.
	        	if (m_iGameState != GAME_STATE_PAUSED) {

                    // pause the game if the canvas was hidden after having been shown
                    if (m_canvas.isShown()) {
	                    // Records that the canvas has been shown since start or resume.
	                    if (m_bHasBeenShown == false)
		                    m_bHasBeenShown = true;

	            		tick();
		            } else {
    	        		// A hidden canvas pauses the game only after it was shown since start or
    	        		// resume.
    	        		if (m_bHasBeenShown == true) {
      						pause();
                        }
                    }

                    // Repaints only while visible and only when some part changed, so idle ticks
                    // draw nothing.
                    if ((m_canvas.isShown()) && (m_bChangedField || m_bChangedKoloomn || m_bChangedNext || m_bChangedText)) {
                    	repaint();
                    }

		            long timeTaken = System.currentTimeMillis() - startTime;

		            // Sleeps for the rest of the 10 ms period: if a pass took 3 ms it waits 7.
		            // wait gives up the lock meanwhile, so processAction can run. A pass of 10 ms
		            // or more only yields.
		            if (timeTaken < MILLIS_PER_TICK) {
                        synchronized (this) {
                            wait(MILLIS_PER_TICK - timeTaken);
                        }
                    } else {
                    	Thread.yield();
                    }
	            }
            }

      	} catch (InterruptedException e) {
            //The thread was interrupted by another thread
        }
    }

    public void repaint(){
    	// serviceRepaints blocks until paint has run, so drawGame has drawn and cleared the
    	// changed flags before this returns.
    	m_canvas.repaint(0, 0, m_iGameWidth, m_iGameHeight);
    	m_canvas.serviceRepaints();
    }

	public void keyPressed(int keyCode)
    {
    	// Maps the key code to a Canvas game action before passing it on; a key with no game
    	// action gives 0.
    	m_keyPressCounter++;

        if (!isDemoVersion()) {
            processAction(m_canvas.getGameAction(keyCode));
        } else {
	    	m_bChangedField = true;
			m_bChangedKoloomn = true;
			m_bChangedNext = true;
	        m_bChangedText = true;
        }
    }

	public void keyReleased(int keyCode)
    {
		//empty
	}

    public void paint(Graphics g)
    {
        drawGame(g);
    }

    public void closePressed() {
    	// A finished game is stopped, and the save then deletes the old record without adding one.
    	// A running game is only paused, so a later stop saves it.
    	boolean bGameOver = (m_iGameState == GAME_STATE_STOPPED);

        if (bGameOver) {
        	stop();
		} else {
    		pause();
        }

		m_midlet.gameManagerMainMenu(bGameOver);
    }
}
