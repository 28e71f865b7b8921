/*
 * The board rules the play jobs rest on, on small known boards. Rows are written top first, one
 * digit a tile and '.' for an empty cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the board rules on small hand-built boards: board() turns text rows into a BugBoard's
 * tiles and rows() prints them back, so each test sets a position, calls one board step directly
 * and compares text or fields. Steps that follow one another in play, such as popSelected then
 * collectMarked, or slideDownAll then settleBoard, are called in that order on one board. The
 * statics score, level, stage and timeRemaining are shared by all tests and stay set between them.
 * Phone.start() runs the MIDlet once, so GameCanvas's high-score store and tables exist for the
 * last test.
 */
public class BugBoardTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /**
     * Tiles and marks are indexed [col][row], so character c of text row r lands at tiles[c][r];
     * '.' becomes 10, the value the tests treat as empty, and a digit its own value. Every row is
     * read to the first row's length, and marks start at zero.
     */
    static BugBoard board(String... rows) {
        BugBoard board = new BugBoard();
        board.cols = (byte) rows[0].length();
        board.rows = (byte) rows.length;
        board.tiles = new byte[board.cols][board.rows];
        board.marks = new byte[board.cols][board.rows];
        for (int row = 0; row < rows.length; row++)
            for (int col = 0; col < board.cols; col++) {
                char c = rows[row].charAt(col);
                board.tiles[col][row] = (byte) (c == '.' ? 10 : c - '0');
            }
        return board;
    }

    /**
     * Rows are joined by one space with none after the last, so a board built from "1.2", "..1"
     * prints as "1.2 ..1".
     */
    static String rows(BugBoard board) {
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < board.rows; row++) {
            for (int col = 0; col < board.cols; col++)
                text.append(board.tiles[col][row] == 10 ? '.' : (char) ('0' + board.tiles[col][row]));
            text.append(row < board.rows - 1 ? " " : "");
        }
        return text.toString();
    }

    /**
     * From (0,0) the group of 1s runs (0,0), (1,0), (1,1), (1,2), (2,2); the 1s at (3,0), (3,1),
     * (0,3) and (3,3) touch none of it. Five tiles at 5 points add 25 to the starting 7.
     */
    @Test
    public void popMarksOnlyTheTouchingGroupAndCollectScoresFivePointsATile() {
        BugBoard board = board("1121", "2121", "3113", "1331");
        board.selCol = 0;
        board.selRow = 0;
        BugBoard.score = 7;
        board.popSelected();
        assertEquals(2, board.state);
        String marked = "";
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                if (board.marks[col][row] == 50) marked += col + "," + row + " ";
        assertEquals("0,0 1,0 1,1 1,2 2,2 ", marked);

        board.collectMarked();
        assertEquals(3, board.state);
        assertEquals(7 + 5 * 5, BugBoard.score);
        // collectMarked only empties the group's cells and nothing falls yet, so column 2 keeps
        // its 2s above the emptied (2,2).
        assertEquals("..21 2.21 3..3 1331", rows(board));
        assertEquals(1, board.marks[2][2]);
    }

    @Test
    public void tilesFallThenPackRightAndSettleChoosesWhatComesNext() {
        // Columns 0 and 2 have empty cells below tiles: sliding gives "... 1.2 4.1", then settling
        // packs each row to the right, "1.2" to ".12" and "4.1" to ".41".
        BugBoard board = board("1.2", "..1", "4..");
        board.slideDownAll();
        assertEquals(5, board.state);
        assertEquals("... 1.2 4.1", rows(board));
        board.settleBoard();
        assertEquals("... .12 .41", rows(board));
        assertEquals(9, board.state);

        BugBoard pair = board("11", "23");
        // State 5 is the value slideDownAll leaves, set by hand so settleBoard runs as after a
        // slide.
        pair.state = 5;
        pair.settleBoard();
        assertEquals(0, pair.state);

        // A full board with no equal neighbours zeroes the timer; starting it at 30 makes the drop
        // visible.
        BugBoard.timeRemaining = 30;
        BugBoard none = board("12", "34");
        none.state = 5;
        none.settleBoard();
        assertEquals(0, BugBoard.timeRemaining);
    }

    /**
     * In "11","23" the 1s at (0,0) and (1,0) match, while the 2 at (0,1) has only a 1 and a 3
     * beside it. Two adjacent empties count as no match, and "12","21" shows hasAnyMove true where
     * hasMatch is false.
     */
    @Test
    public void matchesCountOnlyEqualTilesAndNeverEmpties() {
        BugBoard pair = board("11", "23");
        assertTrue(pair.hasMatch());
        pair.selCol = 0;
        pair.selRow = 0;
        assertTrue(pair.selectionHasMatch());
        pair.selRow = 1;
        assertFalse(pair.selectionHasMatch());

        BugBoard apart = board("12", "21");
        assertFalse(apart.hasMatch());
        assertTrue(apart.hasAnyMove());

        BugBoard empties = board("..", "12");
        assertFalse(empties.hasMatch());
        assertFalse(empties.hasAnyMove());
    }

    @Test
    public void bothTurnsRotateASquareGridAQuarterAndTilesFall() {
        // A full square grid has nothing to fall, so opposite turns restore it, and two cw turns
        // from the start give the ccw result turned half round.
        BugBoard board = board("123", "456", "789");
        board.rotateBoardCcw();
        assertEquals("741 852 963", rows(board));
        board.rotateBoardCw();
        assertEquals("123 456 789", rows(board));
        board.rotateBoardCw();
        assertEquals("369 258 147", rows(board));

        BugBoard column = board("1..", "2..", "3..");
        // The left column 1,2,3 lies along the top after the turn, then falls to the bottom row as
        // 321.
        column.rotateBoardCcw();
        assertEquals("... ... 321", rows(column));
    }

    @Test
    public void shuffleKeepsEachColourCountAndTheEmptyCells() {
        BugBoard board = board("1.23", "4411", ".2.3", "1234");
        int[] counts = new int[7];
        // Counts cover colours 1 to 6, more than the four on this board.
        for (int colour = 1; colour <= 6; colour++) counts[colour] = Phone.countTiles(board.tiles, colour);
        board.shuffleTiles();
        for (int colour = 1; colour <= 6; colour++) assertEquals(counts[colour], Phone.countTiles(board.tiles, colour));
        assertEquals(10, board.tiles[1][0]);
        assertEquals(10, board.tiles[0][2]);
        assertEquals(10, board.tiles[2][2]);
    }

    @Test
    public void theClearedShareIsSetAgainstTheTarget() {
        Graphics g = Image.createImage(128, 128).getGraphics();
        for (int target : new int[] {50, 75}) {
            BugBoard board = new BugBoard();
            board.loadLevel(target);
            // Cells 0 to 12 taken row by row over 5 columns empty rows 0 and 1 and three cells of
            // row 2: 13 of 25 cells, 52 percent.
            for (int cell = 0; cell < 13; cell++) board.tiles[cell % 5][cell / 5] = 10;
            board.state = 6;
            board.paint(g);
            assertEquals(52, board.bonusPercent);
            // 52 reaches a target of 50, giving state 7, but not 75, giving 8.
            assertEquals(target == 50 ? 7 : 8, board.state);
        }
    }

    @Test
    public void everySecondBoardRaisesTheLevelAndGridUpToLevelFive() {
        BugBoard board = new BugBoard();
        board.loadLevel(50);
        // Stage 3 at the level loadLevel leaves raises the level to 2, sets stage 1 and builds 6
        // columns with 45 on the timer; at level 5 the same call keeps level and stage and gives 9
        // columns and 60.
        BugBoard.stage = 3;
        board.buildBoard(BugBoard.stage);
        assertEquals(2, BugBoard.level);
        assertEquals(1, BugBoard.stage);
        assertEquals(6, board.cols);
        assertEquals(45, BugBoard.timeRemaining);

        BugBoard.level = 5;
        BugBoard.stage = 3;
        board.buildBoard(BugBoard.stage);
        assertEquals(5, BugBoard.level);
        assertEquals(3, BugBoard.stage);
        assertEquals(9, board.cols);
        assertEquals(60, BugBoard.timeRemaining);
    }

    @Test
    public void aHighScoreNeedsPointsAndAtLeastTiesAnEntry() {
        // The reset table's lowest entry is 100: 50 falls below it, 100 ties it and takes slot 4,
        // and once slot 4 holds 0 a score of 0 ties it yet is refused.
        GameCanvas.highScoreStore.resetScores();
        BugBoard board = new BugBoard();
        BugBoard.score = 50;
        assertEquals(0, board.checkHighScore());
        BugBoard.score = 100;
        assertEquals(1, board.checkHighScore());
        assertEquals(4, BugBoard.highScoreSlot);

        GameCanvas.scores[4] = 0;
        BugBoard.score = 0;
        assertEquals(0, board.checkHighScore());
    }
}
