package isteam.koloomnz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * The Koloomn holds a falling 3-box koloomn, with the color of each box.
 */
public class Koloomn {
    static final int KOL_LENGTH = 3;

    private final KolGame m_game;

    public int left;
    public int top;
    public final byte[] box;

    public Koloomn( KolGame game ) {
        m_game = game;
        box = new byte[KOL_LENGTH];

        for( int i=0; i<KOL_LENGTH; ++i )
        {
            box[i] = m_game.randomColor();
        }

        // New koloomns appear in column 3 with their top box in row 0.
        left = 3;
        top = 0;
    }

    public Koloomn( KolGame game, byte[] bytes ) throws IOException {
        ByteArrayInputStream byteInput = new ByteArrayInputStream( bytes );
        DataInputStream input = new DataInputStream(byteInput);
        
        m_game = game;
        box = new byte[KOL_LENGTH];

        left = input.readInt();
        top = input.readInt();

        // Reads up to KOL_LENGTH colour bytes in the order written by getBytes().
        input.read(box, 0, KOL_LENGTH );
    }

    public boolean processAction( int gameAction )
    {
        switch( gameAction )
        {
        case Canvas.LEFT:
            // don't exceed left edge or go into occupied territory
            if( left > 0 && m_game.box[left-1][top+KOL_LENGTH-1] == -1 )
            {
                --left;
                return true;
            }
            break;

        case Canvas.RIGHT:
            // don't exceed right edge or go into occupied territory
            if( left < KolGame.FIELD_WIDTH - 1 && m_game.box[left+1][top+KOL_LENGTH-1] == -1 )
            {
                ++left;
                return true;
            }
            break;

        case Canvas.FIRE:
        case Canvas.UP:
            rotate();
            return true;

        case Canvas.DOWN:
            // allow drop at any time.
            drop();
            return true;

        }
        
        return false;
    }

    public byte[] getBytes() throws IOException {

        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteOutput);

        output.writeInt(left);
        output.writeInt(top);

        output.write(box);

        output.flush();

        return byteOutput.toByteArray();
    }


    /**
     * Shifts every colour up one box and moves the top colour to the bottom.
     */
    private void rotate() {
        byte tmp;

        tmp = box[0];
        for(int i=0; i<KOL_LENGTH-1; ++i )
        {
            box[i] = box[i+1];
        }
        box[KOL_LENGTH-1] = tmp;
    }

    private void drop() {
        // Moves down until the koloomn rests on the floor or on an occupied cell, then hands it to
        // the game.
        while( !checkDropped() ) {
            ++top;
        }
        m_game.dropKoloomn();
    }

    /** Determine whether the cell under the koloomn's bottom box is already occupied. */
    public boolean checkGameOver() {
        return m_game.box[left][top+KOL_LENGTH-1] != -1;
    }

    /** Determine whether the falling koloomn has reached a non-empty box immediately below. */
    public boolean checkDropped() {

        // if the koloomn's bottom box is on the last row, then there
        // is no next cell.
        if( top+KOL_LENGTH == KolGame.FIELD_HEIGHT ) {
            return true;
        }

        // we also may have hit some full block below.
        if( m_game.box[left][top+KOL_LENGTH] != -1) {
            return true;
        }

        return false;
    }

}
