/*
 * Builds one set of four sound byte arrays chosen by a type code. For the wav and midi codes, each
 * sound is read whole from a classpath resource by loadResource. Any other code falls back to the
 * byte arrays embedded here and records the type as the ring code. The four public fields are then
 * fixed for the object's lifetime, and callers tell sounds apart by the sequential id constants.
 */
package isteam.koloomnz;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads sound data.
 * All sounds are either ringtones, wav files or midi files
 */
public class Sounds {
    static final short SOUNDS_TYPE_RING = 0;
    static final short SOUNDS_TYPE_WAV  = 1;
    static final short SOUNDS_TYPE_MIDI = 2;

    private final short m_soundsType;

    public final byte KOLOOMN_DROP_SOUND_BYTES[];
    public final byte BLOCK_DESTROY_SOUND_BYTES[];
    public final byte BLOCK_FALL_SOUND_BYTES[];
    public final byte GAME_OVER_SOUND_BYTES[];

    /**
     * The ringtone arrays are handed out by reference in the ring case, so writes through a public
     * field change these arrays too.
     */
    private byte KOLOOMN_DROP_RINGTONE[] = {
        0x02, 0x4a, 0x3a, (byte)0x80, 0x40, 0x00, (byte)0xf3, 0x48, 0x22, (byte)0xc3,
        0x4c, 0x35, 0x02, (byte)0xac, 0x22, (byte)0xc0, 0x00
    };

    private byte BLOCK_DESTROY_RINGTONE[] = {
        0x02, 0x4a, 0x3a, (byte)0x80, 0x40, 0x00, (byte)0xd2, (byte)0xc8, 0x31, 0x03,
        (byte)0x90, 0x23, 0x12, (byte)0xb0, 0x00
    };

    private byte BLOCK_FALL_RINGTONE[] = {
        0x02, 0x4a, 0x3a, (byte)0x80, 0x40, 0x01, 0x52, 0x48, 0x2d, 0x02, (byte)0x71,
        0x49, 0x18, 0x20, (byte)0xd4, 0x12, 0x72, 0x00, 0x00
    };

    private byte GAME_OVER_RINGTONE[] = {
        0x02, 0x4a, 0x3a, (byte)0x80, 0x40, 0x04, 0x11, (byte)0xe8, 0x2c, (byte)0xd3,
        0x10, 0x2c, (byte)0xc2, 0x6c, 0x2c, (byte)0xc3, 0x0c, 0x34, (byte)0xc2, (byte)0xcc,
        0x2a, (byte)0xd2, (byte)0xd0, 0x2a, (byte)0xc2, 0x6c, 0x22, (byte)0xd2, 0x70, 0x2a,
        (byte)0xc2, 0x0c, 0x2c, (byte)0xd3, 0x10, 0x2c, (byte)0xc2, 0x6c, 0x2c, (byte)0xc3,
        0x0c, 0x34, (byte)0xc2, (byte)0xcc, 0x2a, (byte)0xc3, 0x4c, 0x30, (byte)0xc3, (byte)0x8c,
        0x34, (byte)0x83, 0x4c, 0x00
    };

    /**
     * Static initializers run in textual order, so this counter must come before the ids it
     * numbers.
     */
    private static short nextSoundId = 0;

    /**
     * The ids follow declaration order: KOLOOMN_DROP is 0, BLOCK_DESTROY 1, BLOCK_FALL 2,
     * GAME_OVER 3. Reordering these lines renumbers them.
     */
    static final short SOUND_KOLOOMN_DROP  = nextSoundId++;
    static final short SOUND_BLOCK_DESTROY = nextSoundId++;
    static final short SOUND_BLOCK_FALL    = nextSoundId++;
    static final short SOUND_GAME_OVER     = nextSoundId++;

    /** Initialise the sample sounds */
    public Sounds(short soundsType) {
        if (soundsType == SOUNDS_TYPE_WAV) {
            KOLOOMN_DROP_SOUND_BYTES  = loadResource("/isteam/koloomnz/koloomn_drop.wav");
            BLOCK_DESTROY_SOUND_BYTES = loadResource("/isteam/koloomnz/block_destroy.wav");
            BLOCK_FALL_SOUND_BYTES    = loadResource("/isteam/koloomnz/block_fall.wav");
            GAME_OVER_SOUND_BYTES     = loadResource("/isteam/koloomnz/game_over.wav");
        } else if (soundsType == SOUNDS_TYPE_MIDI) {
            KOLOOMN_DROP_SOUND_BYTES  = loadResource("/isteam/koloomnz/koloomn_drop.mid");
            BLOCK_DESTROY_SOUND_BYTES = loadResource("/isteam/koloomnz/block_destroy.mid");
            BLOCK_FALL_SOUND_BYTES    = loadResource("/isteam/koloomnz/block_fall.mid");
            GAME_OVER_SOUND_BYTES     = loadResource("/isteam/koloomnz/game_over.mid");
        } else {
            // Overwriting the parameter makes the stored type match the arrays actually used, e.g.
            // an input of 7 is kept as 0.
            soundsType                = SOUNDS_TYPE_RING;
            KOLOOMN_DROP_SOUND_BYTES  = KOLOOMN_DROP_RINGTONE;
            BLOCK_DESTROY_SOUND_BYTES = BLOCK_DESTROY_RINGTONE;
            BLOCK_FALL_SOUND_BYTES    = BLOCK_FALL_RINGTONE;
            GAME_OVER_SOUND_BYTES     = GAME_OVER_RINGTONE;
        }

        m_soundsType = soundsType;
    }

    /** Load the given resource as a byte array */
    private byte[] loadResource(String name) {
        byte result[];
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(name);
            DataInputStream dis = new DataInputStream(is);

            // The buffer is sized from the stream's available() count, and readFully then fills
            // exactly that many bytes.
            result = new byte[dis.available()];
            dis.readFully(result);
        } catch (IOException e) {
            // On a read failure the caller receives null, so that sound's public field stays null.
            result = null;
        } finally {
            // The stream is closed in both the success and failure paths.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                // Nothing more can be released
            }
        }
        return result;
    }
}
