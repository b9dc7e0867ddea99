/*
 * Plays game sounds and vibration through the Nokia sound and device-control APIs. A single Sound
 * object is reused: a request plays when nothing is playing, and interrupts the current tune only
 * if its priority is higher. Sounds are muted while paused. The instance starts paused, so resume
 * must be called before any sound plays.
 */
package isteam.koloomnz;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class NokiaGameEffects extends GameEffects {

    private final Sounds m_sounds;

    /**
     * Starts true, so no sound plays until resume is called.
     */
    private volatile boolean isPaused = true;

    private Sound sound = null;
    private volatile int currentPriority = 0;

    NokiaGameEffects() {
        m_sounds = new Sounds( Sounds.SOUNDS_TYPE_RING );
    }

    // Sound support is assumed to be always available.
    boolean hasSoundCapability() {
        return true;
    }
    
    // Vibration support is assumed to be always available.
    boolean hasVibrationCapability() {
        return true;
    }

    private synchronized void setIsPaused( boolean isPaused ) {
        this.isPaused = isPaused;
    }
    
    void pause() {
        setIsPaused( true );
        // Stop any playing sound and vibration.
        if ( sound != null )
            sound.stop();
        // Vibration is stopped on pause whether or not it is enabled.
        DeviceControl.stopVibra();
    }
    
    void resume() {
        setIsPaused( false );
    }
    
    private void playSound( 
            int priority, 
            byte[] bytes ) {
        if ( ! isPaused && hasSoundCapability() && getUseSound() ) {
            try {
                // While block fall (priority 3) is playing, a drop request (priority 1) is
                // ignored, but game over (priority 4) stops it and replaces it.
                if ( sound == null || sound.getState() != Sound.SOUND_PLAYING ) {
                    sound = new Sound( bytes, Sound.FORMAT_TONE );
                    sound.setGain( 128 );
                    // The tune plays once at gain 128.
                    sound.play( 1 );
                    currentPriority = priority;
                }
                else if ( priority > currentPriority ) {
                    sound.stop();
                    sound.init( bytes, Sound.FORMAT_TONE );
                    sound.play( 1 );
                    currentPriority = priority;
                }
            }
            catch ( Exception e ) {
                // The priority is reset after a failure so that a later request is not blocked by
                // a sound that never played.
                currentPriority = 0;
            }
        }
    }
    
    void play( int sound ) {
        // A higher priority sound may interrupt a playing lower priority one.
        if ( sound == Sounds.SOUND_KOLOOMN_DROP )
            playSound( 1, m_sounds.KOLOOMN_DROP_SOUND_BYTES );
        else if ( sound == Sounds.SOUND_BLOCK_DESTROY )
            playSound( 2, m_sounds.BLOCK_DESTROY_SOUND_BYTES );
        else if ( sound == Sounds.SOUND_BLOCK_FALL )
            playSound( 3, m_sounds.BLOCK_FALL_SOUND_BYTES );
        else if ( sound == Sounds.SOUND_GAME_OVER )
            playSound( 4, m_sounds.GAME_OVER_SOUND_BYTES );
    }
        
    void vibrate() {
        // Unlike sounds, vibration does not check the paused flag; any exception is swallowed so
        // it cannot interrupt the game.
        if ( getUseVibration() ) {
            try {
                DeviceControl.startVibra( 50, 100 );
            }
            catch ( Exception e ) {
                // Just ignore it.
            }
        }
    }

}
