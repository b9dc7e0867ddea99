/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. There is no speaker here:
 * play prints the length of the tone that would sound, and the sound has stopped once play
 * returns.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;

    private byte[] m_data;
    private int m_gain = 255;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    /**
     * The type is ignored here, whereas the Nokia class rejects unsupported formats.
     */
    public void init(byte[] data, int type) {
        m_data = data;
    }

    public void setGain(int gain) {
        m_gain = gain;
    }

    public void play(int loop) {
        System.out.println("tone: " + m_data.length + " bytes at gain " + m_gain);
    }

    public void stop() {}

    public int getState() {
        return SOUND_STOPPED;
    }
}
