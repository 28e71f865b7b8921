/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.sound.Sound), which a Nokia phone supplies
 * and no registry serves. It makes no sound: it keeps the tone clip and whether it is playing,
 * and play prints one line (the clip's byte count and the play count), so a run shows which tone
 * would sound.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 1;

    private final byte[] data;
    private int state = 0;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
        System.out.println("Sound: tone of " + data.length + " bytes, played " + loop + " times");
    }

    public void stop() {
        state = 0;
    }
}
