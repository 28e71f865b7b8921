/*
 * Stores the five-entry high-score table and two small settings in the device record store. Each
 * table entry has its own store, named GameName plus its index. It holds three records (score,
 * name and level), each a boolean flag followed by the value. loadScores copies them into the
 * game's playerNames, scores and levels arrays, and saveScore rewrites one store. Settings live in
 * a separate store as one text record of the form soundOn:introPlays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class HighScoreStore{
    GameCanvas game;
    /**
     * The constructor fills this with GameName0 to GameName4, and the index is the table position.
     */
    static String[] recordNames = null;
    RecordStore store = null;
    String playerName="";
    int topScore,topLevel;
    byte[] scoreRecord;
    byte[] levelRecord;
    byte[] nameRecord;
    /**
     * loadScores reads records by these ids, so they must stay score 1, name 2, level 3.
     */
    int nameRecordId = 2;
    int scoreRecordId = 1;
    int levelRecordId = 3;
    static String movedName = "";
    static int movedScore = 0;
    static int movedLevel = 0;
    static int movedSlot = 0;
    static String[] defaultNames = {"Joe","Pro","Jim","Tim","Noa"};
    static int[] defaultScores = {500,450,300,200,100};
    static int[] defaultLevels = {5,4,3,2,1};
    String settingsStoreName = "GameName_Setting1111";
    RecordStore settingsStore;
    byte[] settingsData;
    byte[] settingsRecord;

    public HighScoreStore(GameCanvas game) {
        this.game = game;
        recordNames = new String[GameCanvas.SCORE_ROWS];
        for (int i = 0; i < GameCanvas.SCORE_ROWS; i++) {
            recordNames[i] = "GameName" + i;
        }
    }

    /**
     * Deleting all five stores makes loadScores recreate them empty and fall back to the defaults.
     */
    public void resetScores() {
        for (int i = 0; i < GameCanvas.SCORE_ROWS; i++) {
            try {
                RecordStore.deleteRecordStore(recordNames[i]);
            }
            catch(Exception e) {}
        }
        loadScores();
    }

    public void loadScores() {
        try {
            try {
                for (int i = 0; i < GameCanvas.SCORE_ROWS; i++){
                        playerName = "***";
                        topScore = 0;
                        topLevel = 0;
                        // Opening with create set to true means every slot's store exists after
                        // this loop; saveScore relies on this because it opens without creating.
                        store = RecordStore.openRecordStore(recordNames[i],true);
                        // An empty store resets entry i and the entries after it to the defaults,
                        // so an entry loaded from an earlier store is kept, and a later non-empty
                        // store still overwrites its own entry.
                        if(store.getNumRecords() <= 0){
                            for(int a=i;a<GameCanvas.SCORE_ROWS;a++){
                                game.playerNames[a] = defaultNames[a];
                                game.scores[a] = defaultScores[a];
                                game.levels[a] = defaultLevels[a];
                            }
                            store.closeRecordStore();
                        }
                        else{
                            scoreRecord = store.getRecord(scoreRecordId);
                            DataInputStream scoreData = new DataInputStream(new ByteArrayInputStream(scoreRecord));
                            // The leading boolean written by saveScore is read and discarded
                            // before the value.
                            scoreData.readBoolean();
                            topScore = scoreData.readInt();
                            levelRecord = store.getRecord(levelRecordId);
                            DataInputStream levelData = new DataInputStream(new ByteArrayInputStream(levelRecord));
                            levelData.readBoolean();
                            topLevel = levelData.readInt();
                            nameRecord = store.getRecord(nameRecordId);
                            DataInputStream nameData = new DataInputStream(new ByteArrayInputStream(nameRecord));
                            nameData.readBoolean();
                            playerName = nameData.readUTF();
                            store.closeRecordStore();
                            game.playerNames[i] = playerName;
                            game.scores[i] = topScore;
                            game.levels[i] = topLevel;
                        }
                }
            }
            catch(RecordStoreException e) {
                System.out.println("RecordStoreException i run(GetHighScore)");
            }
        }
        catch (IOException e) {
            System.out.println("IOException");
        }
    }

    public void saveScore(int level,int score,int slot,String name) {
        try {
            try {
                // slot selects the table slot. With create false, a missing store throws
                // RecordStoreNotFoundException, which is swallowed below, and nothing is saved.
                store = RecordStore.openRecordStore(recordNames[slot],false);
                ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
                DataOutputStream nameOut = new DataOutputStream(nameBytes);
                ByteArrayOutputStream scoreBytes = new ByteArrayOutputStream();
                DataOutputStream scoreOut = new DataOutputStream(scoreBytes);
                ByteArrayOutputStream levelBytes = new ByteArrayOutputStream();
                DataOutputStream levelOut = new DataOutputStream(levelBytes);
                try {
                    nameOut.writeBoolean(true);
                    nameOut.writeUTF(name);
                    nameRecord = nameBytes.toByteArray();
                    scoreOut.writeBoolean(true);
                    scoreOut.writeInt(score);
                    scoreRecord = scoreBytes.toByteArray();
                    levelOut.writeBoolean(true);
                    levelOut.writeInt(level);
                    levelRecord = levelBytes.toByteArray();
                    // On a fresh store, ids start at 1, so the three adds return 1, 2 and 3 in
                    // score, name, level order, matching what loadScores reads.
                    if(store.getNumRecords() == 0){
                        scoreRecordId = store.addRecord(scoreRecord, 0, scoreRecord.length);
                        nameRecordId = store.addRecord(nameRecord, 0, nameRecord.length);
                        levelRecordId = store.addRecord(levelRecord, 0, levelRecord.length);
                    }
                    else {
                        // Deleting and recreating the store instead of updating it in place
                        // restarts record ids, so the three adds again get 1, 2 and 3.
                        store.closeRecordStore();
                        RecordStore.deleteRecordStore(recordNames[slot]);
                        store = RecordStore.openRecordStore(recordNames[slot],true);
                        scoreRecordId = store.addRecord(scoreRecord, 0, scoreRecord.length);
                        nameRecordId = store.addRecord(nameRecord, 0, nameRecord.length);
                        levelRecordId = store.addRecord(levelRecord, 0, levelRecord.length);
                    }
                    store.closeRecordStore();
                }
                catch (IOException e) {
                }
            }
            catch (RecordStoreNotFoundException e) {
            }
        }
        catch (RecordStoreException e) {
        }
    }

    // SETTING SAVE METHODS
    public void initSettings(){
        try{
            settingsStore = RecordStore.openRecordStore(settingsStoreName,true);
            int num = settingsStore.getNumRecords();
            String str="";
            // Only a store with no records gets the default "0:3", so existing settings survive;
            // saveSettings and loadSettings need this record 1 to exist.
            if(num == 0){
                str = "0:3";
                settingsData = str.getBytes();
                settingsStore.addRecord(settingsData,0,settingsData.length);
            }
            settingsStore.closeRecordStore();
        }catch(Exception e){}
    }

    public void saveSettings(){
        try{
            settingsStore = RecordStore.openRecordStore(settingsStoreName,true);
            String str="";
            str = game.soundOn + ":" + game.introPlays;
            settingsData = str.getBytes();
            // Overwrites record 1 in place, which initSettings must have created; otherwise the
            // exception is swallowed and nothing is saved.
            settingsStore.setRecord(1,settingsData,0,settingsData.length);
            settingsStore.closeRecordStore();
        }catch(Exception e){}
    }

    public void loadSettings(){
        try{
            settingsStore = RecordStore.openRecordStore(settingsStoreName,true);
            settingsRecord = settingsStore.getRecord(1);
            String settings = new String(settingsRecord);
            // Example: "0:3" gives sound = 0 from the text before the last colon and intro = 3 from
            // index 2. Index 2 is right only while soundOn is a single digit, and only one digit of
            // introPlays is read.
            int sound = Integer.parseInt(settings.substring(0,settings.lastIndexOf(':')));
            int intro = Integer.parseInt(settings.charAt(2)+"");

            game.soundOn = sound;
            game.introPlays = intro;

            settingsStore.closeRecordStore();
        }catch(Exception e){}
    }
}
