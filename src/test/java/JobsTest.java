/*
 * One test for each thing a player does, played by keys on the real MIDlet, in the order a player
 * meets them; Exit ends the MIDlet and so comes last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Plays the running MIDlet through Phone: press queues keys and waits until the canvas has handled
 * them, onEventThread sets tiles, score or timer between frames, and waitFor polls for changes the
 * game makes on its own timing. All tests share one MIDlet and its record stores, so JUnit runs
 * them in name order: test09 expects the default table before test10 saves a score, test11 resets
 * it, and test15 ends the MIDlet. Most tests start from Phone.toMainMenu or Phone.newEasyGame,
 * which put the canvas back on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    static final String[] DEFAULT_NAMES = {"Joe", "Pro", "Jim", "Tim", "Noa"};

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /**
     * Reads a declared field by reflection, whatever its access; of is null for a static field.
     */
    static Object field(Class<?> owner, String name, Object of) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    @Test
    public void test01StartLoadsEverythingThenPlaysTheTitleTone() {
        assertEquals(GameCanvas.STATE_TITLE, GameCanvas.state);
        assertEquals(GameCanvas.LOAD_STEPS, GameCanvas.loadStep);
        assertNotNull(Phone.canvas().arrowImage);
        assertNotNull(GameCanvas.borderImage);
        assertNotNull(GameCanvas.buttonsImage);
        assertArrayEquals(DEFAULT_NAMES, GameCanvas.playerNames);
        assertEquals(3, GameCanvas.introPlays);
        // Polled rather than asserted once, so the test passes whenever the tone starts within
        // waitFor's 30 seconds.
        Phone.waitFor("the background tone", () -> SoundManager.bgSound.getState() == Sound.SOUND_PLAYING);
    }

    @Test
    public void test02FireShowsTheSynopsisWhileIntroPlaysAreLeft() throws Exception {
        // Each Fire on the title spends one intro play, 3 down to 2, and shows the synopsis as
        // wrapped lines.
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.STATE_INTRO, GameCanvas.state);
        assertEquals(2, GameCanvas.introPlays);
        String[] lines = (String[]) field(GameCanvas.class, "textLines", null);
        String text = "";
        for (String line : lines)
            if (line != null) text += line;
        assertTrue(text, text.startsWith("Bugs Off is") && text.endsWith("move accross the bugs. "));
        Phone.press(Phone.KEY_7);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);

        // With no intro plays left, Fire on the title skips the synopsis; count, state and key go
        // in one event-thread task so no frame runs between them.
        Phone.onEventThread(() -> {
            GameCanvas.introPlays = 0;
            GameCanvas.state = GameCanvas.STATE_TITLE;
            Phone.canvas().keyPressed(Phone.FIRE);
            Phone.canvas().keyReleased(Phone.FIRE);
        });
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
    }

    @Test
    public void test03MainMenuWrapsAndEachFireKeyOpensTheItem() {
        Phone.toMainMenu();
        // Six items wrap both ways: Up from 0 goes to 5, Down from 5 back to 0.
        Phone.press(Phone.UP);
        assertEquals(5, Phone.canvas().selection);
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.canvas().selection);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, Phone.canvas().selection);

        Phone.toMainMenu();
        // Fire, key 5 and the left soft key each open the highlighted item: High scores at 1,
        // Options at 2, the difficulty list at 0.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(GameCanvas.STATE_HI_SCORE, GameCanvas.state);
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.KEY_5);
        assertEquals(GameCanvas.STATE_OPTIONS, GameCanvas.state);
        Phone.toMainMenu();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(GameCanvas.STATE_GAME_LEVEL_SELECT, GameCanvas.state);
    }

    @Test
    public void test04DifficultyListMovesAndStartsABoardWithItsTarget() {
        Phone.toMainMenu();
        // Key 8 moves down like Down; from 2, key 2 and two Ups go to 1, 0 and then wrap to 3.
        Phone.press(Phone.FIRE, Phone.KEY_8, Phone.KEY_8);
        assertEquals(2, Phone.canvas().selection);
        Phone.press(Phone.KEY_2, Phone.UP, Phone.UP);
        assertEquals(3, Phone.canvas().selection);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);

        // Reopening the list, two Downs and Fire start a board with target 90, level 1 and 5
        // columns.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
        assertEquals(90, Phone.board().bonusTarget);
        assertEquals(1, BugBoard.level);
        assertEquals(5, Phone.board().cols);
    }

    @Test
    public void test05PlayMovesTheCursorAndPopsOrPenalisesTheSelectedTile() {
        BugBoard board = Phone.newEasyGame();
        // A 5x5 board with no equal neighbours except three 5s at (2,2), (2,3) and (3,3).
        byte[][] tiles = Phone.checkerTiles(5);
        tiles[2][2] = tiles[2][3] = tiles[3][3] = 5;
        Phone.onEventThread(() -> {
            board.tiles = tiles;
            BugBoard.score = 30;
        });
        Phone.press(Phone.LEFT, Phone.KEY_4, Phone.LEFT, Phone.UP, Phone.KEY_2, Phone.UP);
        assertEquals(0, board.cursorCol);
        assertEquals(0, board.cursorRow);

        // Key 5 on the lone 1 at (0,0) costs 20 points, 30 to 10, and plays the wrong tone; a
        // second press stops at 0.
        Phone.press(Phone.KEY_5);
        Phone.waitFor("the lone-tile penalty", () -> BugBoard.score == 10 && board.state == 0);
        assertEquals(Sound.SOUND_PLAYING, SoundManager.wrongSound.getState());
        Phone.press(Phone.KEY_5);
        Phone.waitFor("the penalty to stop at 0", () -> BugBoard.score == 0 && board.state == 0);

        // Right, 6, Down and 8 bring the cursor to (2,2); popping the three 5s scores 3 times 5,
        // 15.
        Phone.press(Phone.RIGHT, Phone.KEY_6, Phone.DOWN, Phone.KEY_8);
        Phone.press(Phone.KEY_5);
        Phone.waitFor("the group to pop", () -> BugBoard.score == 15 && board.state == 0);
        assertEquals(Sound.SOUND_PLAYING, SoundManager.cascadeSound.getState());
        assertEquals(3, Phone.countTiles(board.tiles, 10));
        assertEquals(0, Phone.countTiles(board.tiles, 5));
        // The tiles above fell into the group's place and the rows packed to the right.
        assertEquals(10, board.tiles[0][0]);
        assertEquals(10, board.tiles[1][0]);
        assertEquals(10, board.tiles[0][1]);
    }

    @Test
    public void test06SevenNineAndZeroChangeTheBoardThreeTimesThenItEnds() {
        BugBoard board = Phone.newEasyGame();
        byte[][] before = new byte[5][];
        // Each column is copied, as cloning only the outer array would share the board's columns.
        for (int col = 0; col < 5; col++) before[col] = board.tiles[col].clone();
        Phone.press(Phone.KEY_0);
        Phone.waitFor("the shuffle", () -> board.state == 0);
        for (int colour = 1; colour <= 4; colour++)
            assertEquals(Phone.countTiles(before, colour), Phone.countTiles(board.tiles, colour));

        // A lone 5 at (0,0) to follow through the turns, and a pair of 6s.
        byte[][] tiles = Phone.checkerTiles(5);
        tiles[0][0] = 5;
        tiles[2][2] = tiles[2][3] = 6;
        Phone.onEventThread(() -> board.tiles = tiles);
        // Key 7 moves the tile at (0,0) to (4,0) and key 9 turns it back; with the shuffle that
        // makes three uses.
        Phone.press(Phone.KEY_7);
        Phone.waitFor("the turn", () -> board.state == 0);
        assertEquals(5, board.tiles[4][0]);
        Phone.press(Phone.KEY_9);
        Phone.waitFor("the turn back", () -> board.state == 0);
        assertEquals(5, board.tiles[0][0]);
        assertEquals(3, board.optionsUsed);

        // A fourth use changes nothing: the 5 stays and the count stays 3.
        Phone.press(Phone.KEY_7);
        assertEquals(5, board.tiles[0][0]);
        assertEquals(3, board.optionsUsed);
        Phone.press(Phone.KEY_5);
        Phone.waitFor("the board to end with no equal neighbours left", () -> board.state == 8);
    }

    @Test
    public void test06ThenPoppingTheLastPairEndsOnTheSettledShare() {
        BugBoard board = Phone.newEasyGame();
        // Three turns on a board with one pair use up every option first.
        byte[][] full = Phone.checkerTiles(5);
        full[2][2] = full[2][3] = 5;
        Phone.onEventThread(() -> board.tiles = full);
        Phone.press(Phone.KEY_7, Phone.KEY_9, Phone.KEY_7);
        Phone.waitFor("the turns", () -> board.state == 0);
        assertEquals(3, board.optionsUsed);
        byte[][] tiles = new byte[5][5];
        for (byte[] column : tiles) Arrays.fill(column, (byte) 10);
        // Only three tiles remain on the bottom row: a 2 at (2,4) and a pair of 1s at (3,4) and
        // (4,4).
        tiles[2][4] = 2;
        tiles[3][4] = tiles[4][4] = 1;
        // The message runs out while the pair blinks.
        Phone.onEventThread(() -> {
            board.tiles = tiles;
            board.cursorCol = 4;
            board.cursorRow = 4;
            board.animFrames = 8;
            Phone.canvas().keyPressed(Phone.KEY_5);
            Phone.canvas().keyReleased(Phone.KEY_5);
        });
        Phone.waitFor("the end of the board", () -> board.state == 7 || board.state == 8);
        // Popping the pair leaves 24 of 25 cells empty, 96 percent, which ends the board in state
        // 7 rather than 8.
        assertEquals(7, board.state);
        assertEquals(96, board.bonusPercent);
    }

    @Test
    public void test07FullClearEarnsTheBonusAndLevelUpThenTheTimerEndsInALoss() {
        BugBoard board = Phone.newEasyGame();
        byte[][] tiles = new byte[5][5];
        for (byte[] column : tiles) Arrays.fill(column, (byte) 10);
        tiles[2][2] = tiles[2][3] = 1;
        Phone.onEventThread(() -> board.tiles = tiles);
        Phone.press(Phone.KEY_5);
        // Clearing every cell reports 100 percent in state 6, then state 7, then a next board with
        // wonLevels 2, stage 2 and maxStep 6 where the first had 4.
        Phone.waitFor("BONUS EARNED", () -> board.state == 6 && board.bonusPercent == 100);
        Phone.waitFor("LEVEL UP", () -> board.state == 7);
        Phone.waitFor("the next board", () -> BugBoard.wonLevels == 2 && board.state == 0);
        assertEquals(2, BugBoard.stage);
        assertEquals(6, board.maxStep);

        // With no pairs and timeRemaining 1, the timer reaches 0 by itself and the board ends in
        // state 8.
        Phone.onEventThread(() -> {
            board.tiles = Phone.checkerTiles(5);
            BugBoard.timeRemaining = 1;
        });
        Phone.waitFor("the timer to run out", () -> BugBoard.timeRemaining == 0);
        Phone.waitFor("GAME LOST", () -> board.state == 8);
    }

    @Test
    public void test08TheTenthBoardWinsTheGame() {
        BugBoard board = Phone.newEasyGame();
        int[] sizes = new int[10];
        int[] colours = new int[10];
        // Each pass waits for the board whose wonLevels equals its number, records cols and
        // maxStep, then empties the tiles and zeroes the timer to move on.
        for (int number = 1; number <= 10; number++) {
            int wonLevels = number;
            Phone.waitFor("board " + number, () -> BugBoard.wonLevels == wonLevels && board.state == 0);
            sizes[number - 1] = board.cols;
            colours[number - 1] = board.maxStep;
            Phone.onEventThread(() -> {
                for (byte[] column : board.tiles) Arrays.fill(column, (byte) 10);
                BugBoard.timeRemaining = 0;
            });
        }
        // Width grows by one every second board from 5 to 9 and maxStep alternates 4 and 6, while
        // the level stops at 5.
        assertArrayEquals(new int[] {5, 5, 6, 6, 7, 7, 8, 8, 9, 9}, sizes);
        assertArrayEquals(new int[] {4, 6, 4, 6, 4, 6, 4, 6, 4, 6}, colours);
        // tick must reach 5 so the win screen has run before key 0 leaves it.
        Phone.waitFor("GAME WON", () -> board.state == 7 && board.tick >= 5);
        assertEquals(5, BugBoard.level);

        Phone.press(Phone.KEY_0);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
    }

    @Test
    public void test09HighScoresShowTheDefaultTableWithItsTone() {
        Phone.toMainMenu();
        // No earlier test saved a score, so the defaults show; Fire returns with item 1
        // highlighted.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(GameCanvas.STATE_HI_SCORE, GameCanvas.state);
        assertArrayEquals(DEFAULT_NAMES, GameCanvas.playerNames);
        assertArrayEquals(new int[] {500, 450, 300, 200, 100}, GameCanvas.scores);
        assertArrayEquals(new int[] {5, 4, 3, 2, 1}, GameCanvas.levels);
        assertEquals(Sound.SOUND_PLAYING, SoundManager.hiScoreSound.getState());
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
        assertEquals(1, Phone.canvas().selection);
    }

    @Test
    public void test10HighScoreEntrySavesANicknameIntoTheTable() throws Exception {
        BugBoard board = Phone.newEasyGame();
        Phone.onEventThread(() -> {
            board.tiles = Phone.checkerTiles(5);
            BugBoard.timeRemaining = 0;
        });
        Phone.waitFor("GAME LOST", () -> board.state == 8);
        // 470 lies between 500 and 450 in the default table, so it should enter at slot 1.
        Phone.onEventThread(() -> BugBoard.score = 470);
        Phone.press(Phone.KEY_5);
        Display display = GameCanvas.midlet.display;
        Phone.waitFor("the High score form", () -> display.getCurrent() instanceof Form);
        Form form = (Form) display.getCurrent();
        // The save command, read by reflection, is fired through the emulator's display access as
        // a soft key would.
        Command save = (Command) field(GameMidlet.class, "saveCommand", GameCanvas.midlet);

        MIDletBridge.getMIDletAccess(GameCanvas.midlet).getDisplayAccess().commandAction(save, form);
        Phone.onEventThread(() -> { });
        // With an empty nickname nothing is saved and the form stays up.
        assertFalse(GameCanvas.midlet.scoreSaved);
        assertSame(form, display.getCurrent());

        GameCanvas.midlet.nickNameField.setString("Ann");
        // With "Ann" the save goes through and the canvas shows the table, the lower entries
        // shifting down so 100 drops off.
        MIDletBridge.getMIDletAccess(GameCanvas.midlet).getDisplayAccess().commandAction(save, form);
        Phone.waitFor("the table", () -> display.getCurrent() == Phone.canvas());
        assertEquals(GameCanvas.STATE_HI_SCORE, GameCanvas.state);
        String[] table = {"Joe", "Ann", "Pro", "Jim", "Tim"};
        assertArrayEquals(table, GameCanvas.playerNames);
        assertArrayEquals(new int[] {500, 470, 450, 300, 200}, GameCanvas.scores);
        // A restart loads the table back from the record stores.
        Arrays.fill(GameCanvas.playerNames, null);
        GameCanvas.highScoreStore.loadScores();
        assertArrayEquals(table, GameCanvas.playerNames);

        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
    }

    @Test
    public void test11SettingsToggleAndSaveSoundAndResetTheRecords() {
        // Zed at slot 0 makes the later reset visible.
        GameCanvas.highScoreStore.saveScore(3, 999, 0, "Zed");
        GameCanvas.highScoreStore.loadScores();
        Phone.toMainMenu();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(GameCanvas.STATE_OPTIONS, GameCanvas.state);
        // Fire on the first option flips sound from 0 to 1 and saves it, as the reload shows.
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.soundOn);
        // A restart loads the setting back from its record store.
        Phone.onEventThread(() -> {
            GameCanvas.soundOn = 0;
            GameCanvas.highScoreStore.loadSettings();
        });
        assertEquals(1, GameCanvas.soundOn);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.soundOn);

        // The second option resets the records and shows the table without Zed.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(GameCanvas.STATE_HI_SCORE, GameCanvas.state);
        assertArrayEquals(DEFAULT_NAMES, GameCanvas.playerNames);

        Phone.toMainMenu();
        // Up then Fire in Options return to the main menu with item 2 highlighted.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
        assertEquals(2, Phone.canvas().selection);
    }

    @Test
    public void test12PauseMenuOpensEachItemAndContinuesTheSameBoard() {
        BugBoard board = Phone.newEasyGame();
        byte[][] tiles = board.tiles;
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(GameCanvas.STATE_PAUSE_COMMON, GameCanvas.state);
        assertEquals(0, Phone.canvas().selection);

        int[] opens = {GameCanvas.STATE_GAME_LEVEL_SELECT, GameCanvas.STATE_HI_SCORE,
            GameCanvas.STATE_OPTIONS, GameCanvas.STATE_HELP, GameCanvas.STATE_CREDITS};
        // Up then Fire leave the difficulty list and Options, Fire leaves the rest; each returns
        // to the pause menu on the item it came from.
        int[][] back = {{Phone.UP, Phone.FIRE}, {Phone.FIRE}, {Phone.UP, Phone.FIRE}, {Phone.FIRE}, {Phone.FIRE}};
        for (int item = 1; item <= 5; item++) {
            Phone.press(Phone.DOWN, Phone.FIRE);
            assertEquals(opens[item - 1], GameCanvas.state);
            Phone.press(back[item - 1]);
            assertEquals(GameCanvas.STATE_PAUSE_COMMON, GameCanvas.state);
            assertEquals(item, Phone.canvas().selection);
        }
        // Two Downs from About reach the item that continues, with the same board and tiles array.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME, GameCanvas.state);
        assertSame(board, Phone.board());
        assertSame(tiles, board.tiles);

        Display display = GameCanvas.midlet.display;
        // Showing another screen over the canvas pauses the game; the canvas is put back for later
        // tests.
        Phone.onEventThread(() -> display.setCurrent(new Form("Call")));
        Phone.waitFor("the pause menu", () -> GameCanvas.state == GameCanvas.STATE_PAUSE_COMMON);
        Phone.onEventThread(() -> display.setCurrent(Phone.canvas()));
    }

    @Test
    public void test12ThenAGameBegunThereAndLostLeavesTheMainMenuAsItWas() {
        BugBoard board = Phone.newEasyGame();
        // Item 1 of the pause menu opens the difficulty list, where Fire starts a new board.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("a board", () -> GameCanvas.state == GameCanvas.STATE_GAME);
        Phone.onEventThread(() -> {
            board.tiles = Phone.checkerTiles(5);
            BugBoard.timeRemaining = 0;
        });
        Phone.waitFor("GAME LOST", () -> board.state == 8);
        // Key 5 after the loss lands on the main menu out of game with item 0 highlighted, so Fire
        // opens the difficulty list as at the start.
        Phone.press(Phone.KEY_5);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
        assertFalse(Phone.canvas().inGame);
        assertEquals(0, Phone.canvas().selection);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME_LEVEL_SELECT, GameCanvas.state);
    }

    @Test
    public void test13HelpScrollsWithinItsTextAndFireGoesBack() {
        Phone.toMainMenu();
        // Item 3 opens Help, and the Up right away leaves the offset at 0.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.UP);
        assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
        assertEquals(0, Phone.canvas().scrollOffset);
        // Each Down moves the offset by -1 and Up by +1: 0, -1, -2, -1; sixty Downs stop at -47.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.UP);
        assertEquals(-1, Phone.canvas().scrollOffset);
        for (int i = 0; i < 60; i++) Phone.press(Phone.DOWN);
        assertEquals(-47, Phone.canvas().scrollOffset);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
        assertEquals(3, Phone.canvas().selection);
    }

    @Test
    public void test14AboutShowsItsTextFromTheTopAndFireGoesBack() throws Exception {
        Phone.toMainMenu();
        // Help is scrolled one step and left, yet About opens at offset 0.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(GameCanvas.STATE_CREDITS, GameCanvas.state);
        assertEquals(0, Phone.canvas().scrollOffset);
        String[] lines = (String[]) field(GameCanvas.class, "textLines", null);
        assertEquals("BugsOff v1.1.1 ", lines[0]);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
        assertEquals(4, Phone.canvas().selection);
    }

    @Test
    public void test15ExitEndsTheMidlet() {
        Phone.toMainMenu();
        // Up from 0 wraps to 5. send skips press's event-thread wait, which needs one more task
        // from a MIDlet that is ending.
        Phone.press(Phone.UP);
        Phone.send(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameCanvas.midlet);
    }
}
