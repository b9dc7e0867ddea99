package isteam.koloomnz;

/**
 * GameEffects encapsulates the details on generating sound and vibration effects.
 *
 * Actually this is a dummy class: effects are disabled
 * (capabilities hardwired to false).
 */

class GameEffects {

    private boolean m_useSound;
    private boolean m_useVibration;

    boolean getUseSound() {
        return m_useSound;
    }

    boolean getUseVibration() {
        return m_useVibration;
    }

    void setUseSound(boolean useSound) {
        m_useSound = useSound;
    }

    void setUseVibration(boolean useVibration) {
        m_useVibration = useVibration;
    }

    /**
     * Always false, so callers should gate sound and vibration settings on these checks.
     */
    boolean hasSoundCapability() { return false; }
    boolean hasVibrationCapability() { return false; }

    /**
     * All effect operations are no-ops; the use flags are stored but have no audible or tactile
     * result.
     */
    private void setIsPaused(boolean isPaused){}
    void pause() {}
    void resume() {}
    void play(int sound) {}
    void vibrate() {}
}
