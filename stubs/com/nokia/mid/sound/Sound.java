/*
 * Stand-in for the Nokia Sound API, a phone speaker: it keeps the tune and whether it plays, and
 * makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        playing = data.length > 0;
    }

    public void stop() {
        playing = false;
    }
}
