package isteam.koloomnz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * The KolHighscores class manages a simple high scores
 * database using the MIDP recordStore API.
 *
 * High scores are stored as ordered records in the record store.
 *
 * The class interface allows accessing the current high scores
 * table for displaying purposes.
 */
public class KolHighscores
{
    private final KolDictionary m_dictionary;

    private class HSRecordComparator implements RecordComparator
    {
        public int compare(byte[] recordBytes1, byte[] recordBytes2)
        {
            try
            {
                HSRecord record1 = new HSRecord(recordBytes1);
                HSRecord record2 = new HSRecord(recordBytes2);

                // A higher score compares as PRECEDES, so the enumeration runs in descending score
                // order, the best score first.
                if (record1.getScore() > record2.getScore())
                    return RecordComparator.PRECEDES;
                else if (record1.getScore() >= record2.getScore())
                    return RecordComparator.EQUIVALENT;
                else
                    return RecordComparator.FOLLOWS;
            } catch (IOException ex)
            {
                // Records that cannot be parsed compare as equal instead of aborting the sort.
                return RecordComparator.EQUIVALENT;
            }
        }
    }

    private class HSRecordFilter implements RecordFilter
    {
        private final boolean m_bFilterDefaultPlayer;

        public HSRecordFilter(boolean bFilterDefaultPlayer)
        {
            m_bFilterDefaultPlayer = bFilterDefaultPlayer;
        }

        public boolean matches(byte[] candidate)
        {
            try
            {
                HSRecord record = new HSRecord(candidate);
                if (m_bFilterDefaultPlayer)
                {
                    // A score of -1 marks the single record that stores the last used player name.
                    return (record.getScore() == -1);
                } else
                {
                    return (record.getScore() != -1);
                }
            } catch (IOException ex)
            {
                // Unreadable records are excluded from both the default-player view and the score
                // table.
                return false;
            }
        }
    }

    public class HSRecord
    {
        private int m_score;
        private String m_name;

        /**
         * Expects an int score followed by a modified-UTF-8 name, the layout written by
         * getBytes().
         */
        protected HSRecord(byte[] record) throws IOException
        {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(byteInput);

            m_score = input.readInt();
            m_name = input.readUTF();
        }

        /** An alternate constructor. */
        protected HSRecord(int score, String name)
        {
            m_score = score;
            m_name = name;
        }

        /** A default constructor used as a fallback record. */
        protected HSRecord()
        {
            m_score = 0;
            m_name = "noname";
        }

        // allow read-only access to score
        public int getScore()
        {
            return m_score;
        }

        // allow read-only access to name
        public String getName()
        {
            return m_name;
        }


        // utility method for conversion into byte[] for storage purposes.
        public byte[] getBytes() throws IOException
        {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteOutput);

            // Field order must match the byte-array constructor, or stored records will not read
            // back.
            output.writeInt(m_score);
            output.writeUTF(m_name);
            output.flush();
            return byteOutput.toByteArray();
        }
    }

    // a recordstore for the game's high scores.
    private RecordStore m_store;

    // high-score records organized by an enumerator in descending score order.
    private RecordEnumeration m_enumeration;

    // record id of the default player, which keeps the most recently used
    // player name (with score -1), whereas other results are restricted to best scores.
    private int m_defaultPlayerId;

    // default player's name
    private String m_defaultPlayerName;

    /**
     * Opens or creates the high scores database.
     */
    public KolHighscores(KolDictionary dictionary)
    {
        m_dictionary = dictionary;

        try
        {
            // open or create database
            m_store = RecordStore.openRecordStore("Koloomnz.Highscores", true);
            // enumerate records, and sort by score.
            m_enumeration = m_store.enumerateRecords(new HSRecordFilter(true), new HSRecordComparator(), false);

            // The first enumeration contains only score -1 records, so any hit is the default
            // player.
            if (m_enumeration.hasNextElement())
            {
                // if a default player exists, then use it
                HSRecord defaultPlayer = getNextRecord();
                m_defaultPlayerName = defaultPlayer.getName();

                // save the record ID
                reset();
                // Reset is needed because getNextRecord() has already moved the enumeration past
                // the default player.
                m_defaultPlayerId = m_enumeration.nextRecordId();

            } else
            {
                // otherwise create a default player
                m_defaultPlayerName = m_dictionary.getString(KolDictionary.LABEL_DEFAULT_PLAYER);
                HSRecord defaultPlayer = new HSRecord(-1, m_defaultPlayerName);
                byte[] bytes = defaultPlayer.getBytes();

                m_defaultPlayerId = m_store.addRecord(bytes, 0, bytes.length);
            }

            // enumerate records again - this time excluding the default player, sort by score.
            m_enumeration = m_store.enumerateRecords(new HSRecordFilter(false), new HSRecordComparator(), false);

            // On a fresh store, ten placeholder results with scores 10, 20 up to 100 fill the
            // table.
            if (m_enumeration.numRecords() == 0)
            {
                // if there are no high scores at all, then initialize with
                // increasing scores for all players.
                for (int i = 1; i <= 10; ++i)
                {
                    HSRecord result = new HSRecord(10 * i, m_defaultPlayerName);
                    byte[] bytes = result.getBytes();

                    m_store.addRecord(bytes, 0, bytes.length);
                }
                // Without keepUpdated, the enumeration only sees the added records after a
                // rebuild.
                m_enumeration.rebuild();
            }

        } catch (Exception ex)
        {
            // If unable to store, then release store and enumerator
            m_store = null;
            // From here on every method checks for a null enumeration and falls back to empty
            // records or -1.
            m_enumeration = null;
        }

    }

    public String getDefaultPlayerName()
    {
        return m_defaultPlayerName;
    }

    /**
     * Return the last result in the table, or an empty record if
     * the table holds fewer than 10 results. Resets the iterator.
     */
    public HSRecord getLastResult()
    {
        if (m_enumeration == null)
            return new HSRecord();

        // With fewer than 10 results a new score always gets a place, so a 0-score record is
        // returned as the threshold.
        if (m_enumeration.numRecords() < 10)
            return new HSRecord();

        // The last element is reached by walking forward: right after reset, previousRecord()
        // yields the first element on some phones instead of the last.
        m_enumeration.reset();

        try
        {
            byte[] bytes = null;
            while (m_enumeration.hasNextElement())
                bytes = m_enumeration.nextRecord();
            return new HSRecord(bytes);
        } catch (Exception ex)
        {
            return new HSRecord();
        }
    }

    /**
     * Insert a new game result.
     *
     * Keep only the best 10 results in the table, so the new result
     * can remove the lowest result.
     *
     * Also keep the player's name in the default-player record.
     *
     * @return The record's position starting with 1, or -1 on failure.
     */
    public int insertResult(int score, String name)
    {
        HSRecord result = new HSRecord(score, name);

        return insertResult(result);
    }

    /**
     * Insert a new game result.
     *
     * Keep only the best 10 results in the table, so the new result
     * can remove the lowest result.
     *
     * Also keep the player's name in the default-player record.
     *
     * @return The record's position starting with 1, or -1 on failure.
     */
    public int insertResult(HSRecord result)
    {

        if (m_enumeration == null)
            return -1;

        m_enumeration.reset();

        try
        {
            int recordId;
            byte[] bytes;

            // remove records not in the top 10: all from the 10th on, making room for the new one
            for (int i = 1; m_enumeration.hasNextElement(); ++i)
            {
                recordId = m_enumeration.nextRecordId();
                if (i >= 10)
                    m_store.deleteRecord(recordId);
            }

            // add new record
            bytes = result.getBytes();
            recordId = m_store.addRecord(bytes, 0, bytes.length);
            m_enumeration.rebuild();

            // remember result
            m_defaultPlayerName = result.getName();

            // update default player
            result.m_score = -1;
            bytes = result.getBytes();
            m_store.setRecord(m_defaultPlayerId, bytes, 0, bytes.length);

            // find and return new record position. start with 1.
            int pos = 1;

            // Counts positions from the start of the rebuilt enumeration until the new record's id
            // is reached; rebuild() does not move back to the start on every phone.
            m_enumeration.reset();
            while (m_enumeration.nextRecordId() != recordId)
            {
                ++pos;
            }

            return pos;


        } catch (Exception ex)
        {
            return -1;
        }
    }

    /** Reset the enumerator to the beginning of the result table. */
    public void reset()
    {
        if (m_enumeration == null)
            return;

        m_enumeration.reset();
    }

    /** True if more records available. */
    public boolean hasNextRecord()
    {
        if (m_enumeration == null)
            return false;

        return m_enumeration.hasNextElement();
    }

    /** Get next record in descending score order. */
    public HSRecord getNextRecord()
    {
        if (m_enumeration == null)
            return new HSRecord();

        if (!m_enumeration.hasNextElement())
            return new HSRecord();

        try
        {
            byte[] bytes = m_enumeration.nextRecord();
            return new HSRecord(bytes);
        } catch (Exception ex)
        {
            return new HSRecord();
        }
    }

    /** Generate table image with current record marked. */
    public Image getTable(int current)
    {

        reset();

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        int iHeight = font.getHeight() * 10;
        // The width comes from a temporary canvas, leaving a 10-pixel margin. The height is room
        // for 10 rows of the small font.
        int iWidth = new CloseableCanvas("").getWidth() - 10;

        Image img = Image.createImage(iWidth, iHeight);
        Graphics g = img.getGraphics();

        int pos = 1;

        g.setFont(font);
        while (hasNextRecord())
        {
            if (pos != current)
            {
                g.setColor(0x000000);
            } else
            {
                // The row whose position equals current is drawn in red to mark the newly inserted
                // result.
                g.setColor(0xff0000);
            }

            HSRecord result = getNextRecord();
            String str;

            str = String.valueOf(pos);
            str = str + ". " + result.getName();
            g.drawString(str, 0, (pos - 1) * font.getHeight(), Graphics.TOP | Graphics.LEFT);

            str = String.valueOf(result.getScore());
            g.drawString(str, iWidth, (pos - 1) * font.getHeight(), Graphics.TOP | Graphics.RIGHT);

            ++pos;
        }

        // Returns an immutable copy of the drawn image.
        return Image.createImage(img);
    }
}
