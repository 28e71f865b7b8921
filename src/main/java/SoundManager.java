/*
 * Loads seven tone clips once from bundled resources into static Sound fields and plays them on
 * request. Every effect method first stops the others, so a new effect cuts off whatever was
 * playing, while the background clip starts without stopping anything. playSound only starts a
 * clip that is not already playing.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.midlet.MIDlet;

public class SoundManager{

    public SoundManager(MIDlet midlet){
        try{
            // One 1000-byte scratch buffer is shared by all loads, and each clip is copied out of
            // it before the next load reuses it.
            byte[] soundBuffer = new byte[1000];

            bgSound = loadSound(midlet,"/audio/bg.ott",soundBuffer);
            selectSound = loadSound(midlet,"/audio/select.ott",soundBuffer);
            levelOverSound = loadSound(midlet,"/audio/levelover.ott",soundBuffer);
            gameOverSound = loadSound(midlet,"/audio/gameover.ott",soundBuffer);
            cascadeSound = loadSound(midlet,"/audio/cascade.ott",soundBuffer);
            hiScoreSound = loadSound(midlet,"/audio/hiscore.ott",soundBuffer);
            wrongSound = loadSound(midlet,"/audio/wrong.ott",soundBuffer);
        }
        catch(Exception e){
            System.out.println("Error Loading sounds  "+e);
            e.printStackTrace();
        }

    }

    public static Sound loadSound(MIDlet midlet, String resource_name, byte[] buffer) throws Exception {
        Class c = midlet.getClass();
        DataInputStream dataInputStream = new DataInputStream(c.getResourceAsStream(resource_name));
        // Reads until the stream ends, so each resource must fit in 1000 bytes; an empty one gives
        // an empty clip.
        int size = 0, count;
        while ((count = dataInputStream.read(buffer, size, buffer.length - size)) > 0)
            size += count;

        byte[] sound_data = new byte[size];
        System.arraycopy(buffer, 0, sound_data, 0, sound_data.length);
        Sound s = new Sound(sound_data, Sound.FORMAT_TONE);
        dataInputStream.close();
        return s;
    }

    static Sound bgSound;
    static Sound selectSound;
    static Sound levelOverSound;
    static Sound gameOverSound;
    static Sound cascadeSound;
    static Sound hiScoreSound,wrongSound;

    public void stopAll(){
        bgSound.stop();
        selectSound.stop();
        cascadeSound.stop();
        levelOverSound.stop();
        gameOverSound.stop();
        hiScoreSound.stop();
        wrongSound.stop();
    }

    public void playWrong() {
        stopAll();
        playSound(wrongSound, 1);
    }

    public void playBackground(){
            playSound(bgSound,2);
    }
    void playSelect(){
        stopAll();
        playSound(selectSound,1);
    }
    void playCascade(){
        stopAll();
        playSound(cascadeSound,1);
    }
    void playLevelOver(){
        stopAll();
        playSound(levelOverSound,1);
    }
    void playGameOver(){
        stopAll();
        playSound(gameOverSound,1);
    }
    void playHiScore(){
        stopAll();
        playSound(hiScoreSound,1);
    }



    public void playSound(Sound s, int times) {
        int s_times = times;
        // A count of zero is treated as one play.
        if (s_times == 0) {
            s_times = 1;
        }
        // A clip that is already playing is left alone rather than restarted.
        if (s.getState() != Sound.SOUND_PLAYING) {
            s.play(s_times);
        }
    }
}
