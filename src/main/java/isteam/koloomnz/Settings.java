package isteam.koloomnz;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The player's sound and vibration choices, kept in the record store "Koloomnz.Settings" so that
 * they hold across restarts. Both are On until the player changes them.
 */
class Settings {

    // Byte indexes of the choices in the store's one record; 1 means On.
    private static final int SOUND = 0;
    private static final int VIBRATION = 1;

    private Settings() {}

    static boolean getUseSound() {
        return get( SOUND );
    }

    static boolean getUseVibration() {
        return get( VIBRATION );
    }

    static void setUseSound( boolean useSound ) {
        set( SOUND, useSound );
    }

    static void setUseVibration( boolean useVibration ) {
        set( VIBRATION, useVibration );
    }

    /**
     * Any failure to open or read the store, or an index past the record's end, reads as On, the
     * same as the default.
     */
    private static boolean get( int index ) {
        try {
            return load( open() )[index] != 0;
        }
        catch ( Exception e ) {
            return true;
        }
    }

    private static void set( int index, boolean stateOn ) {
        try {
            RecordStore store = open();
            byte[] settings = load( store );
            settings[index] = ( byte )( stateOn ? 1 : 0 );
            // The first record added to a store always gets the id 1.
            if ( store.getNumRecords() == 0 )
                store.addRecord( settings, 0, settings.length );
            else
                store.setRecord( 1, settings, 0, settings.length );
        }
        catch ( Exception e ) {
            // The choice is not kept when the store can't be written.
        }
    }

    /**
     * Passing true creates the store when it doesn't exist, so a first start finds it empty rather
     * than failing.
     */
    private static RecordStore open() throws RecordStoreException {
        return RecordStore.openRecordStore( "Koloomnz.Settings", true );
    }

    /**
     * An empty store gives the defaults, both On; otherwise record 1, the only one set ever
     * writes.
     */
    private static byte[] load( RecordStore store ) throws RecordStoreException {
        if ( store.getNumRecords() == 0 )
            return new byte[] { 1, 1 };
        return store.getRecord( 1 );
    }
}
