/*
 * The record stores behind the high-score table and the settings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks HighScoreStore against the in-memory record stores Phone starts the emulator with:
 * saveScore writes one table entry, loadScores reads entries into GameCanvas.playerNames, scores
 * and levels, and resetScores puts the defaults back in those arrays. Settings go through
 * initSettings, saveSettings and loadSettings on GameCanvas.soundOn and introPlays. All tests
 * share the running MIDlet's store.
 */
public class HighScoreStoreTest {

    static HighScoreStore store;

    @BeforeClass
    public static void startPhone() {
        Phone.start();
        store = GameCanvas.highScoreStore;
    }

    @Test
    public void savedEntriesLoadBackOverTheDefaults() {
        store.resetScores();
        // Arguments run level, score, slot, name, as the loaded arrays show; both saves go to slot
        // 4, so Bo with 420 at level 4 replaces Amy, and slots 1 to 3 keep their defaults.
        store.saveScore(2, 350, 4, "Amy");
        store.saveScore(4, 420, 4, "Bo");
        // Slot 0's entry stays loaded though the stores after it are empty.
        store.saveScore(5, 600, 0, "Cy");
        store.loadScores();
        assertArrayEquals(new String[] {"Cy", "Pro", "Jim", "Tim", "Bo"}, GameCanvas.playerNames);
        assertArrayEquals(new int[] {600, 450, 300, 200, 420}, GameCanvas.scores);
        assertArrayEquals(new int[] {5, 4, 3, 2, 4}, GameCanvas.levels);

        store.resetScores();
        assertArrayEquals(new String[] {"Joe", "Pro", "Jim", "Tim", "Noa"}, GameCanvas.playerNames);
    }

    @Test
    public void aScoreForAMissingStoreIsNotSaved() throws Exception {
        // With store GameName1 gone, a save to slot 1 neither recreates it nor changes the loaded
        // entry, which stays the default Pro.
        RecordStore.deleteRecordStore("GameName1");
        store.saveScore(3, 999, 1, "Zed");
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("GameName1"));
        store.loadScores();
        assertEquals("Pro", GameCanvas.playerNames[1]);
    }

    @Test
    public void settingsStartAtSoundOnAndThreeIntrosAndKeepWhatIsSaved() throws Exception {
        try {
            // The catch lets the test run when the settings store does not exist yet.
            RecordStore.deleteRecordStore(store.settingsStoreName);
        } catch (Exception noStoreYet) {
        }
        store.initSettings();
        store.loadSettings();
        assertEquals(0, GameCanvas.soundOn);
        assertEquals(3, GameCanvas.introPlays);

        GameCanvas.soundOn = 1;
        GameCanvas.introPlays = 2;
        store.saveSettings();
        // A second initSettings keeps the saved record; the fields are zeroed so only loadSettings
        // can bring 1 and 2 back.
        store.initSettings();
        GameCanvas.soundOn = 0;
        GameCanvas.introPlays = 0;
        store.loadSettings();
        assertEquals(1, GameCanvas.soundOn);
        assertEquals(2, GameCanvas.introPlays);
    }
}
