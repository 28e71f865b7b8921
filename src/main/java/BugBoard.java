/*
 * Runs one colour-matching board game on a 128 × 128 MIDP screen. The board is a grid of coloured
 * balloons. Selecting a tile that touches an equal neighbour pops the whole touching group, the
 * remaining tiles fall down and pack sideways, and a countdown timer ends each board. paint is
 * called once per frame and acts as the game loop: it draws the HUD, score and grid, advances the
 * state machine held in state (select, pop, blink, slide, settle, bonus, then level up or lost),
 * and finally ticks the timer. handleKey only acts in state 0 or on the end screens, where it
 * hands off to name entry or the menu through static fields of GameCanvas and HighScoreStore. loadLevel must
 * run before the first paint, and several static fields (score, level, stage, timeRemaining,
 * wonLevels) carry progress from one board to the next.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BugBoard
{
    /**
     * Board width and height in cells, set per level by buildBoard. Every level uses a square
     * grid, which the two rotations and updateBonus rely on because they swap the two indices.
     */
    byte cols = 0;
    byte rows = 0;
    /**
     * Indexed [col][row], with row 0 drawn at the top and higher columns further right. Live
     * values run from 1 to maxStep. A freshly allocated array is all 0, which fillBoard treats as
     * a cell to fill.
     */
    byte[][] tiles;//10 marks an empty cell
    /**
     * After collectMarked, a popped cell's mark holds the colour it had (1 to 6), which paintCells
     * uses for the blink animation until clearMarks zeroes everything.
     */
    byte[][] marks;//50 marks a cell that is about to pop
    byte[] spare;
    /**
     * Number of colours on the current board: 4 when boardCount is odd and 6 when it is even, so
     * boards alternate between four and six colours.
     */
    int maxStep;
    /**
     * Pixel pitch of one cell. For every level, cols × cellSize plus that level's left offset
     * stays inside 128; for level 1 that is 5 × 22 + 17 = 127.
     */
    byte cellSize;
    /**
     * Cursor position in cells, moved by handleKey and clamped to the board edges.
     */
    byte cursorCol;
    byte cursorRow;
    /**
     * Rotations and shuffles used on this board, one shared count for all three actions. Reaching
     * 3 hides the buttons and starts the no-options check in paintHud.
     */
    byte optionsUsed;
    /**
     * Selected cell, copied from the cursor when the select key is pressed; both are -1 while
     * nothing is selected.
     */
    byte selCol;
    byte selRow;
    byte state;//0=navigate,1=selected,2=popping,3=blinking,4=sliding,5=settling,6=bonus calculation,7=level up/won,8=lost,9=reset
    final byte ZERO = 0;
    final byte ONE = 1;
    final byte TWO = 2;
    final byte THREE = 3;
    final byte FOUR = 4;
    final byte FIVE = 5;
    final byte SIX = 6;
    final byte SEVEN = 7;
    final byte EIGHT = 8;
    final byte NINE = 9;
    /**
     * Static, so it survives rebuilding a board and can be read by checkHighScore; only loadLevel
     * resets it to 0.
     */
    static int score;
    /**
     * Running count of tiles popped in one collectMarked call, turned into 5 points each and reset
     * to 0 within the same call.
     */
    int pendingMatches;
    /**
     * Static level number from 1 to 5, which picks grid size, time, sprite sheet and drawing
     * offsets. It only grows, in buildBoard, once stage reaches 3.
     */
    static int level;
    /**
     * Static board counter within a level. On levels 1 to 4, buildBoard wraps it back to 1 and
     * raises the level when it reaches 3.
     */
    static int stage;
    /**
     * Counts boards started since loadLevel; only its parity is used, to choose maxStep.
     */
    int boardCount;
    long lastTickMillis;
    /**
     * Static seconds left on the current board. A byte holds the largest starting value, 60.
     */
    static byte timeRemaining;
    /**
     * Starting time of the board, kept so the timer bar can be scaled as timeRemaining / maxTime.
     */
    byte maxTime;
    long nowMillis;
    /**
     * Static sprite strip for the current level, reloaded by buildBoard. Each colour is a frame
     * picked by shifting the strip under a clip window.
     */
    static Image balloonImage;
    /**
     * Digit strip in which glyph d starts d × 7 pixels from the left edge; each glyph is 7 × 7
     * pixels.
     */
    Image numbersImage;
    /**
     * Toggled during state 3 to switch popped cells between their two animation frames.
     */
    boolean blink;
    /**
     * Share of the board that is empty when the board ends, 0 to 100, compared with bonusTarget in
     * state 6.
     */
    int bonusPercent;
    /**
     * Empty cells counted by updateBonus. buildBoard zeroes it, and updateBonus adds to it without
     * resetting it.
     */
    int emptyCount;
    /**
     * Each of these three flags shows its HUD button in the pressed frame for a few frames after
     * its key, after which paintHud clears it.
     */
    boolean rotateLeftFlag;
    boolean rotateRightFlag;
    boolean shuffleFlag;
    /**
     * Left margin of the grid for the current level. paintBoard writes it for every cell and reads
     * it when drawing the cursor frame.
     */
    byte cellOffset;
    /**
     * Static count of boards reached since loadLevel, starting at 1. The game-won screen needs it
     * to be at least 10 with level 5.
     */
    static int wonLevels;
    /**
     * Frame counter shared by the HUD button flashes, the no-options message and the level-up and
     * game-won sounds. One user can reset it while another is counting.
     */
    int animFrames;
    /**
     * Frame counter for the timed states 3, 6, 7 and 8; each of them sets it back to 0 when its
     * timing completes.
     */
    int tick;
    /**
     * Set to 1 once paintHud has sent a board with no options left to state 6, so that check fires
     * only once per board.
     */
    int noMovesFlag;
    /**
     * Minimum bonusPercent needed to pass a board, as given to loadLevel.
     */
    int bonusTarget;
    /**
     * Static high-score slot found by checkHighScore.
     */
    static int highScoreSlot=0;
    /**
     * Scratch list used only during shuffleTiles, holding one Cell per non-empty tile.
     */
    Vector cellPool;
    /**
     * Only clears flags and counters. loadLevel must still be called to load images and build a
     * board before paint is used.
     */
    public BugBoard()
    {
        this.rotateLeftFlag = false;
        this.rotateRightFlag = false;
        this.shuffleFlag = false;
        this.animFrames = 0;
        this.tick = 0;
        this.noMovesFlag = 0;
        this.cellPool = new Vector();
    }

    /**
     * Puts the cursor at column 2, row 2, which is the middle cell only of the 5 × 5 level-1
     * board. It also drops any selection, which returns state to 0.
     */
    void centerCursor()
    {
        this.cursorCol = 2;
        this.cursorRow = 2;
        clearSelection();
    }

    /**
     * Starts a new game: it resets score and the static level, stage and wonLevels counters,
     * builds the first board and starts the timer.
     */
    void loadLevel(int target)
    {
        try
        {
            // If the digit strip fails to load, the exception is ignored and numbersImage keeps
            // whatever value it had, which the number painters then draw from.
            this.numbersImage = Image.createImage("/numbers.png");
        }
        catch (Exception e)
        {
        }
        this.bonusTarget = target;
        // Starting at 1 makes the first board odd, so buildBoard picks four colours. The maxStep
        // set next is recomputed there from the same count.
        this.boardCount = 1;
        this.maxStep = 4;
        // level, stage and wonLevels are static, so resetting them here restarts progress for
        // every reader, including the end-screen checks in handleKey.
        level = 1;
        stage = 1;
        wonLevels = 1;
        this.blink = false;
        this.optionsUsed = 0;
        this.lastTickMillis = 0L;
        this.nowMillis = 0L;
        score = 0;
        // buildBoard fills the grid and sets state to 0 through centerCursor.
        buildBoard(level);
        // The first one-second timer step is measured from this moment, after the board and its
        // images are ready.
        this.lastTickMillis = System.currentTimeMillis();
        this.nowMillis = 0L;
        this.animFrames = 0;
        this.noMovesFlag = 0;
    }

    /**
     * Rebuilds the board from the static level and stage: it loads the sprite strip, sets size and
     * time, clears per-board counters and fills a fresh grid.
     */
    void buildBoard(int levelIndex)
    {
        // Levels 1 to 4 each get two boards: when stage reaches 3, it goes back to 1 and the level
        // rises. Starting at level 1 stage 1, one win gives stage 2; the next gives stage 3, which
        // becomes level 2 stage 1. Level 5 is never raised, so its stage keeps counting.
        if ((stage >= 3) && (level > 0) && (level < 5))
        {
            stage = 1;
            level=level+1;
        }
        try
        {

                    // The file name is built from the level, so level 3 loads /balloon3.png. A
                    // load failure only prints a message, and the previous image stays in use.
                    this.balloonImage = Image.createImage("/balloon" + level + ".png");
        }
        catch (Exception e)
        {
            System.out.println("error in game play images ");
        }
        // Larger grids get smaller cells and more seconds, from 5 × 5 at 22 pixels with 40 s up to
        // 9 × 9 at 12 pixels with 60 s. maxTime copies the start value for the timer bar.
        switch(level)
        {

            case 1:
                this.cols = 5;
                this.rows = 5;
                this.cellSize = 22;
                timeRemaining = 40;
                this.maxTime = timeRemaining;
                break;
            case 2:
                this.cols = 6;
                this.rows = 6;
                this.cellSize = 18;
                timeRemaining = 45;
                this.maxTime = timeRemaining;
                break;
            case 3:
                this.cols = 7;
                this.rows = 7;
                this.cellSize = 15;
                timeRemaining = 50;
                this.maxTime = timeRemaining;
                break;
            case 4:
                this.cols = 8;
                this.rows = 8;
                this.cellSize = 13;
                timeRemaining = 55;
                this.maxTime = timeRemaining;
                break;
            case 5:
                this.cols = 9;
                this.rows = 9;
                this.cellSize = 12;
                timeRemaining = 60;
                this.maxTime = timeRemaining;
        }
        // Per-board counters go back to zero, so rotations, bonus and pop counts never carry over
        // from the previous board.
        this.rotateLeftFlag = false;
        this.rotateRightFlag = false;
        this.shuffleFlag = false;
        this.blink = false;
        this.optionsUsed = 0;
        this.emptyCount = 0;
        this.bonusPercent = 0;
        this.pendingMatches = 0;
        // With loadLevel's boardCount of 1 the first board gets 4 colours, the first win makes it 2
        // and 6 colours, and the next makes it 3 and 4 colours again.
        this.maxStep = (this.boardCount % 2 == 0 ? 6 : 4);
        // Fresh arrays are all zero, so fillBoard's test against 10 passes on every cell and the
        // whole grid is filled.
        this.tiles = new byte[this.cols][this.rows];
        this.marks = new byte[this.cols][this.rows];
        // Resetting cursor and selection also puts state back to 0, so the new board is
        // immediately playable.
        centerCursor();
        fillBoard();
        this.animFrames = 0;
        this.noMovesFlag = 0;
        // Requests a collection right after the previous board's arrays became unreachable.
        Runtime.getRuntime().gc();
    }

    /**
     * Fills every non-empty cell, column by column from the top, with a colour walk. The walk
     * rises 1, 2, 3 and so on; on passing maxStep it either restarts at 1 or turns round and falls
     * back to 1.
     */
    void fillBoard()
    {
        byte pattern = 1;
        int increasing = 1;
        for (int j = 0; j < this.cols; j++)
        {
            for (int i = 0; i < this.rows; i++)
            {
                // Cells already empty are left empty; on a fresh board there are none.
                if (this.tiles[j][i] != 10)
                {
                    this.tiles[j][i] = pattern;
                    // Marks are cleared alongside, so no stale pop or blink state survives.
                    this.marks[j][i] = 0;
                    if (increasing != 0)
                        pattern++;
                    else
                        pattern--;
                    // Chooses how the walk continues once it overshoots. number runs from 1 to
                    // maxStep, so with maxStep 4 the walk turns round half the time (number 3 or
                    // 4), and with maxStep 6 two times in three.
                    if (pattern > this.maxStep)
                    {
                        try
                        {
                            Random random = new Random();
                            // The unsigned shift clears the sign bit, so the remainder is never
                            // negative.
                            int number = (random.nextInt() >>> 1) % this.maxStep;
                            number += 1;
                            if (number > 2)
                            {
                                // Turning round steps back to maxStep, so the top colour is
                                // written twice in a row. With maxStep 4 this gives 1, 2, 3, 4, 4,
                                // 3, 2, 1, 2, 3, while restarting gives 1, 2, 3, 4, 1, 2.
                                pattern--;
                                increasing = 0;
                            }
                            else
                                pattern = 1;
                            // A new Random is built on every overshoot, each followed by a 2 ms
                            // pause. Interrupting the pause is ignored, because the colour has
                            // already been chosen.
                            Thread.sleep(2L);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    // A falling walk that reaches 1 turns upward again, so the 1 is written once
                    // and the next cell gets 2.
                    if ((increasing == 0) &&  (pattern <= 1))
                      increasing = 1;

                }
            }
        }
    }

    /**
     * Finds the first of the five table entries whose score is not above the current one, walking
     * from the top, so the table is read as sorted highest first. On a hit it moves every entry
     * below that slot down by one through GameCanvas.highScoreStore.saveScore, records the slot in
     * highScoreSlot and returns 1. A zero score never qualifies and returns 0.
     */
    public int checkHighScore()
    {
        for(int i=0;i<GameCanvas.SCORE_ROWS;i++){
          if((GameCanvas.scores[i] <= score)&&(score!=0)){
          // Walking j downward copies slot j − 1 into slot j before slot j − 1 is overwritten, so
          // only the old last entry is lost. For i = 1 this moves slot 3 to 4, then 2 to 3, then 1
          // to 2, leaving slot 1 for the new name.
          for(int j=GameCanvas.SCORE_ROWS-1;j>i;j--){


            // The HighScoreStore moved fields are set to the entry being moved, alongside the
            // saveScore call that stores it in slot j.
            HighScoreStore.movedSlot = j;

            HighScoreStore.movedName = GameCanvas.playerNames[j-1];

            HighScoreStore.movedScore = GameCanvas.scores[j-1];

            HighScoreStore.movedLevel = GameCanvas.levels[j-1];
            GameCanvas.highScoreStore.saveScore(GameCanvas.levels[j-1], GameCanvas.scores[j-1], HighScoreStore.movedSlot, GameCanvas.playerNames[j-1]);
            }
            // Slot i itself is left for the name entry screen to fill.
            highScoreSlot = i;
            return 1;
          }
        }
        return 0;
    }

    /**
     * Draws one frame: background, HUD, score and grid, then the work of the current state, then
     * the timer. Each state does one step and moves state on, so a single pop spans several
     * frames: state 1 checks, 2 collects, 3 blinks for seven frames, 4 slides and 5 settles.
     */
    public void paint(Graphics g)
    {

        g.setColor(127, 209, 73);
        // Clears the whole 128 × 128 screen, the size every other coordinate in this class
        // assumes.
        g.fillRect(0, 0, 128, 128);
        paintHud(g);
        paintPaddedNumber(score, 4, 117, g);
        paintBoard(g);
        switch (this.state)
        {

            case 0:
                break;
            case 1:
                // A tile with no equal neighbour is not popped. Instead it costs 20 points, plays
                // the error sound and drops the selection.
                if (selectionHasMatch())
                {
                    // Marks the group and moves to state 2, so collection happens on the next
                    // frame.
                    popSelected();
                }
                else
                {
                    score -= 20;
                    // The floor keeps score non-negative, which the digit painters need because a
                    // minus sign cannot be drawn.
                    if (score <= 0)
                        score = 0;

                    if (GameCanvas.soundOn == 0)
                    {
                        GameCanvas.player.playWrong();
                    }
                    clearSelection();
                }
                break;
            case 2:
                // Empties the marked cells, scores them and moves to state 3.
                collectMarked();
                break;
            case 3:
                // level is always between 1 and 5 here, so the popped cells are drawn on every
                // blinking frame.
                if(level<6)
                {
                    paintCells(g);
                }
                this.tick += 1;
                // blink turns on at even ticks and off at odd ones, giving the two frames of the
                // pop animation: tick 1 false, 2 true, 3 false, 4 true.
                if ((this.tick % 2 == 0) && (!this.blink))
                    this.blink = true;
                else
                    this.blink = false;
                // After seven frames the animation ends: marks are wiped so the empties stop
                // blinking, and sliding starts.
                if(this.tick>6)
                {
                    this.tick=0;
                    this.blink=false;
                    clearMarks();
                    this.state=4;
                }
                break;
            case 4:
               // Drops tiles into the empties below them, then moves to state 5.
               slideDownAll();
                break;
            case 5:
                // Packs tiles sideways into empty cells, then decides whether play can go on.
                settleBoard();
                break;
            case 6:
                // updateBonus runs only while tick is 0, so the empties are counted once per
                // board.
                if (this.tick == 0)
                  updateBonus(g);
                // For a full clear, the bonus screen is drawn for 21 frames, then the board passes
                // with tick back at 0.
                if  (bonusPercent>=100)
                {
                    this.tick = (this.tick + 1);
                    paintBonus(g);
                    if (this.tick > 20) {
                        tick=0;
                        this.state = 7;
                    }
                    break;
                }else if (bonusPercent >=this.bonusTarget){
                    this.state = 7;
                    break;
                }else if (bonusPercent < this.bonusTarget){
                    this.state = 8;
                    break;
                }
                break;
            case 7:
                // tick counts the frames the level-up or game-won screen has been shown.
                this.tick = (this.tick + 1);
                if ((level>0)&&( level < 6) && (BugBoard.wonLevels< 10))
                {
                    paintLevelUp(g);
                }else{
                    // The game-won screen appears on the board that brings wonLevels to 10 at
                    // level 5. Boards 1 to 8 are the two stages of levels 1 to 4, and boards 9 and
                    // 10 are stages 1 and 2 of level 5.
                    if((level>=5)&&( wonLevels>=10))
                     {
                          paintGameWon(g);
                      }
                }
                // After 21 frames the next board is set up: boardCount flips the colour count,
                // stage and wonLevels advance, and buildBoard may raise the level.
                if (tick > 20)
                {
                    tick=0;
                    if ((level > 0)&&( level < 6)&&( wonLevels < 11))
                    {

                        boardCount += 1;
                        // Computed here and again in buildBoard from the same boardCount, so both
                        // give the same value.
                        maxStep = (boardCount % 2 == 0 ? 6 : 4);
                        stage = (stage + 1);
                        wonLevels += 1;
                        if ((level>0)&&( level < 6) && (wonLevels< 11))
                            buildBoard(stage);
                     }
                }
                break;
            case 9:
               // State 9 comes from settleBoard when equal tiles remain but none touch. It clears
               // leftovers and returns to 0 straight away, leaving the player to rotate or
               // shuffle.
               clearMarks();
               clearSelection();
               break;
            case 8:
                // The lost screen stays up until handleKey sees a key. The end sound is requested
                // only for the first nine frames, while paintGameLost requests its own sound on
                // every frame.
                this.tick = (this.tick + 1);
                paintGameLost(g);
                if ((this.tick < 10) && (GameCanvas.soundOn == 0))
                {
                    GameCanvas.player.playLevelOver();
                }
                break;
        }
        // The timer is drawn and run only in play states, so it stays frozen in states 6 to 9.
        if ((this.state != 6) && (this.state != 7) && (this.state != 8) && (this.state != 9))
        {
            g.setColor(255, 255, 0);
            g.drawRect(6, 30, 6, 69);
            g.setColor(104, 208, 255);
            g.fillRect(8, 32, 2, 66);
            g.setColor(GameCanvas.BLACK);
            // Black covers the part of the 66-pixel bar proportional to the time left. With
            // maxTime 40 and 20 seconds left, that is 66 × 20 / 40 = 33 pixels.
            g.fillRect(8, 32, 2, 66 * timeRemaining / this.maxTime);
            this.nowMillis = System.currentTimeMillis();
            // One second comes off per second of wall time, except while popped cells are
            // blinking, so the seven blink frames do not use up the player's time.
            if ((this.nowMillis - this.lastTickMillis >= 1000L) && (this.state != 3))
            {
                timeRemaining--;
                this.lastTickMillis = System.currentTimeMillis();
            }
            // Running out of time always ends the board in the bonus state, however much of it was
            // cleared.
            if (timeRemaining <= 0)
            {
                this.state = 6;
            }
        }
    }

    /**
     * Counts empty cells and turns the count into a percentage of the board. The loops read
     * tiles[j][i] with j running over rows, which still covers every cell because every grid is
     * square. For example, 20 empties on a 5 × 5 board give 20 × 100 / 25 = 80.
     */
    void updateBonus(Graphics g)
    {
        for (int i = 0; i < this.cols; i++)
        {
            for (int j = 0; j < this.rows; j++)
            {
                if (this.tiles[j][i] == 10)
                    this.emptyCount += 1;
            }
        }
        // Integer division rounds down, so a value of 100 only comes from a board with every cell
        // empty.
        this.bonusPercent = (this.emptyCount * 100 / (this.cols * this.rows));
    }

    /**
     * Covers the board with GameCanvas.bgImage and prints the earned percentage, at coordinates laid out
     * for the 128 × 128 screen.
     */
    void paintBonus(Graphics g)
    {
        g.drawImage(GameCanvas.bgImage, 0, 0, 20);
        g.setColor(255, 255, 0);
        g.drawString("  BONUS  EARNED", 33, 64, 20);
        g.drawString(this.bonusPercent + "%", 50, 74, 20);
        g.drawString(" BUGS CLEAR ", 31, 84, 20);
        if (GameCanvas.soundOn == 0)
        {
            GameCanvas.player.playLevelOver();
        }
    }

    /**
     * Shows the level-up message with the cleared percentage. The sound plays while animFrames is
     * below 10, and because animFrames is shared with the HUD, a count left over from earlier
     * frames shortens it.
     */
    void paintLevelUp(Graphics g)
    {
       if ((level > 0)&&( level < 6))
       {
            g.drawImage(GameCanvas.bgImage, 0, 0, 20);
            g.setColor(255, 255, 0);
            g.drawString("  LEVEL UP ", 33, 64, 20);
            g.drawString(this.bonusPercent + "%", 50, 74, 20);
            g.drawString(" BUGS CLEAR ", 31, 84, 20);
            this.animFrames += 1;
            if ((this.animFrames < 10) && (GameCanvas.soundOn == 0))
        {
            GameCanvas.player.playLevelOver();
        }
       }
    }

    /**
     * Draws the final screen once level is at least 5 and wonLevels at least 10. handleKey accepts
     * a key to leave it once tick reaches 5.
     */
    void paintGameWon(Graphics g)
    {
       if ((level >=5)&&(wonLevels >= 10))
       {
            g.drawImage(GameCanvas.bgImage, 0, 0, 20);
            g.setColor(255, 255, 0);
            g.drawString("  GAME WON  ", 35, 64, 20);
            g.drawString("PRESS ANY KEY ", 30, 95, 20);
            this.animFrames += 1;
            if ((this.animFrames < 10) && (GameCanvas.soundOn == 0))
           {
              GameCanvas.player.playLevelOver();
           }
        }
    }

    /**
     * Drawn on every frame of state 8, so the lost sound is requested on every frame while sound
     * is on.
     */
    void paintGameLost(Graphics g)
    {

        g.drawImage(GameCanvas.bgImage, 0, 0, 20);
        g.setColor(255, 255, 0);
        g.drawString(" GAME LOST  ", 35, 64, 20);
        g.drawString("PRESS ANY KEY ", 30, 95, 20);
        if (GameCanvas.soundOn == 0)
        {
            GameCanvas.player.playGameOver();
        }
    }

    /**
     * Draws the frame, two fixed button images and, while fewer than three options are used, the
     * rotate and shuffle buttons in their normal or pressed frames. Each button is a window into
     * GameCanvas.buttonsImage chosen by clipping and shifting the image. The full-screen clip is
     * restored after each one so later drawing is not cut off.
     */
    void paintHud(Graphics g)
    {
            g.drawImage(GameCanvas.borderImage, 0, 0, 20);
        g.setClip(2, 115, 33, 13);
        g.drawImage(GameCanvas.buttonsImage, 2, 111, 20);
        g.setClip(0, 0, 128, 128);
        g.setClip(101, 112, 26, 16);
        g.drawImage(GameCanvas.buttonsImage, 68, 111, 20);
        g.setClip(0, 0, 128, 128);
        // The three option buttons are only drawn while options remain.
        if (this.optionsUsed < 3)
        {
            if (!this.rotateLeftFlag)
            {
                g.setClip(40, 112, 17, 17);
                g.drawImage(GameCanvas.buttonsImage, -19, 112, 20);
                g.setClip(0, 0, 128, 128);
            }
            else if (this.rotateLeftFlag)
            {
                g.setClip(40, 112, 17, 17);
                g.drawImage(GameCanvas.buttonsImage, -36, 112, 20);
                g.setClip(0, 0, 128, 128);
                // The pressed frame lasts until animFrames reaches a multiple of 3. Starting from
                // 0 that takes three frames, but the count is shared with other users, so the
                // flash can be shorter.
                this.animFrames += 1;
                if (this.animFrames % 3 == 0)
                {
                    this.animFrames = 0;
                    this.rotateLeftFlag = false;
                }
            }
            if (!this.rotateRightFlag)
            {
                g.setClip(80, 112, 17, 17);
                g.drawImage(GameCanvas.buttonsImage, -47, 112, 20);
                g.setClip(0, 0, 128, 128);
            }
            else if (this.rotateRightFlag)
            {
                g.setClip(80, 112, 17, 17);
                g.drawImage(GameCanvas.buttonsImage, -64, 112, 20);
                g.setClip(0, 0, 128, 128);
                this.animFrames += 1;
                if (this.animFrames % 3 == 0)
                {
                    this.animFrames = 0;
                    this.rotateRightFlag = false;
                }
            }
            if (!this.shuffleFlag)
            {
                g.setClip(60, 112, 17, 17);
                g.drawImage(GameCanvas.buttonsImage, -33, 112, 20);
                g.setClip(0, 0, 128, 128);
            }
            else if (this.shuffleFlag)
            {
                g.setClip(60, 112, 17, 17);
                g.drawImage(GameCanvas.buttonsImage, -50, 112, 20);
                g.setClip(0, 0, 128, 128);
                this.animFrames += 1;
                if (this.animFrames % 3 == 0)
                {
                    this.animFrames = 0;
                    this.shuffleFlag = false;
                }
            }
        }
        else if ((this.optionsUsed >= 3)&&(this.noMovesFlag == 0))
        {

            // With all three options used, the message shows for 15 frames. After that, the board
            // ends in the bonus state if no adjacent equal pair is left.
            this.animFrames += 1;

            if (this.animFrames < 15)
            {
                g.setColor(GameCanvas.BLACK);
                g.drawString("NO MORE OPTIONS ", 25, 20, 20);
                g.drawString("  AVAILABLE     ", 25, 30, 20);
            }
            // noMovesFlag makes this fire once per board, and only once a pop has settled in
            // state 0. Setting state 6 sends the board to the bonus check just as running out of
            // time does.
            if ((!hasMatch()) && (this.animFrames >= 15)&&(this.noMovesFlag == 0)&&(this.state == 0))
            {
                this.noMovesFlag = 1;
                this.state = 6;
            }
        }
        // Shows optionsUsed + 1, so the counter reads 1 on a fresh board and 4 once all options are
        // used.
        paintNumber(this.optionsUsed + 1, 106, 115, g);
    }

    /**
     * Uses -1 for no selection and returns to navigation. centerCursor, the failed-select path,
     * settleBoard and state 9 all end here.
     */
    void clearSelection()
    {
        this.selCol = -1;
        this.selRow = -1;
        this.state = 0;
    }

    /**
     * Marks the selected tile and its equal neighbours with 50, then repeats the spreading pass
     * ten times. Each pass marks the equal neighbours of every cell already marked, so the
     * touching group grows outward from the selection.
     */
    void popSelected()
    {
        markNeighbors(this.selCol, this.selRow);
        // A pass marks cells in place while scanning columns left to right and rows top to bottom,
        // so a mark can travel more than one step in one pass. The ten passes bound the total
        // work.
        for (int i = 0; i < 10;i++)
            spreadMarks();
        this.state = 2;
    }

    /**
     * Turns each cell marked 50 into an empty cell, keeps its colour in marks for the blink
     * animation, and scores 5 points per tile of colour 1 to 6; popping 4 tiles adds 20 points.
     */
    void collectMarked()
    {
        for (byte col = 0; col < this.cols; col++)
        {
            for (byte row = 0; row < this.rows; row++)
            {
                if (this.marks[col][row] == 50)
                {
                    // Only colours 1 to 6 are counted, so a marked cell holding any other value is
                    // emptied without scoring.
                    switch (this.tiles[col][row])
                    {
                        case 1:
                            this.pendingMatches += 1;
                            break;
                        case 2:
                            this.pendingMatches += 1;
                            break;
                        case 3:
                            this.pendingMatches += 1;
                            break;
                        case 4:
                            this.pendingMatches += 1;
                            break;
                        case 5:
                            this.pendingMatches += 1;
                            break;
                        case 6:
                            this.pendingMatches += 1;
                            break;
                    }
                    // The colour must be saved before the tile is overwritten with 10.
                    this.marks[col][row] = this.tiles[col][row];
                    this.tiles[col][row] = 10;
                }
            }
        }
        if (GameCanvas.soundOn == 0)
        {
            GameCanvas.player.playCascade();
        }
        score += this.pendingMatches * 5;
        this.pendingMatches = 0;
        this.state = 3;
    }

    /**
     * Zeroes every mark, which ends both the pop marking and the blink animation.
     */
    void clearMarks()
    {
        for (int j = 0; j < this.cols; j++)
        {
            for (int i = 0; i < this.rows; i++)
            this.marks[j][i] = 0;
        }
    }

    /**
     * Draws the popped-balloon animation for each cell whose tile is empty and whose mark holds
     * the old colour 1 to 6. The frame is chosen by clipping a small window at the cell and
     * shifting balloonImage left so the wanted frame lands in it; blink picks the wider second
     * frame. The left offsets match paintBoard (17, 19, 20, 21 and 18 for levels 1 to 5), so the
     * animation sits on the cell it came from.
     */
    void paintCells(Graphics g)
    {
        for (int j = 0; j < this.cols; j++)
        {
            for (int i = 0; i < this.rows; i++)
            {
                if ((this.tiles[j][i] == 10) &&  (this.marks[j][i] > 0) && (this.marks[j][i] < 7))
                {
                    // Each level's strip has its own frame size, so clip sizes and shifts differ
                    // per level even though the steps are the same.
                    switch (this.level)
                    {
                        case 1:
                            switch (this.marks[j][i])
                            {
                                case 1:
                                    if (!this.blink)
                                    {
                                        // At level 1, column 2, row 1, the window starts at 2 × 22
                                        // + 22 = 66 across and 1 × 22 + 2 = 24 down, and is 13 ×
                                        // 19 pixels.
                                        g.setClip(j * this.cellSize + 17 + 5, i * this.cellSize + 2, 13, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 5, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 2, i * this.cellSize + 2, 19, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 2 - 14, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 2:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 5, i * this.cellSize + 2, 13, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 5 - 32, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 2, i * this.cellSize + 2, 19, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 2 - 45, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 3:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 5, i * this.cellSize + 2, 13, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 5 - 64, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 2, i * this.cellSize + 2, 19, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 2 - 77, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 4:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 5, i * this.cellSize + 2, 13, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 5 - 96, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 2, i * this.cellSize + 2, 19, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 2 - 109, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 5:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 5, i * this.cellSize + 2, 13, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 5 - 128, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 2, i * this.cellSize + 2, 19, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 2 - 141, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 6:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 5, i * this.cellSize + 2, 13, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 5 - 160, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 17 + 2, i * this.cellSize + 2, 19, 19);
                                        g.drawImage(balloonImage, j * this.cellSize + 17 + 2 - 173, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                            }
                            break;
                        case 2:
                           switch (this.marks[j][i])
                            {
                                case 1:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 4, i * this.cellSize + 2, 11, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 4, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 2, i * this.cellSize + 2, 15, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 2 - 11, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 2:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 4, i * this.cellSize + 2, 11, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 4 - 26, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 2, i * this.cellSize + 2, 15, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 2 - 37, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 3:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 4, i * this.cellSize + 2, 11, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 4 - 52, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 2, i * this.cellSize + 2, 15, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 2 - 63, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 4:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 4, i * this.cellSize + 2, 11, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 4 - 78, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 2, i * this.cellSize + 2, 15, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 2 - 89, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 5:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 4, i * this.cellSize + 2, 11, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 4 - 104, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 2, i * this.cellSize + 2, 15, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 2 - 115, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 6:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 4, i * this.cellSize + 2, 11, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 4 - 130, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 19 + 2, i * this.cellSize + 2, 15, 15);
                                        g.drawImage(balloonImage, j * this.cellSize + 19 + 2 - 141, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                            }
                            break;
                        case 3:
                              switch (this.marks[j][i])
                            {
                                case 1:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 3, i * this.cellSize + 2, 9, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 3, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 1, i * this.cellSize + 2, 13, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 1 - 9, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 2:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 3, i * this.cellSize + 2, 9, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 3 - 22, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 1, i * this.cellSize + 2, 13, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 1 - 31, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 3:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 3, i * this.cellSize + 2, 9, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 3 - 44, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 1, i * this.cellSize + 2, 13, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 1 - 53, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 4:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 3, i * this.cellSize + 2, 9, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 3 - 66, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 1, i * this.cellSize + 2, 13, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 1 - 75, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 5:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 3, i * this.cellSize + 2, 9, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 3 - 88, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 1, i * this.cellSize + 2, 13, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 1 - 97, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                                    break;
                                case 6:
                                    if (!this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 3, i * this.cellSize + 2, 9, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 3 - 110, i * this.cellSize + 2, 20);
                                    }
                                    else if (this.blink)
                                    {
                                        g.setClip(j * this.cellSize + 20 + 1, i * this.cellSize + 2, 13, 13);
                                        g.drawImage(balloonImage, j * this.cellSize + 20 + 1 - 119, i * this.cellSize + 2, 20);
                                    }
                                    g.setClip(0, 0, 128, 128);
                            }
                            break;
                        case 4:
                                  switch (this.marks[j][i])
                              {
                                  case 1:
                                      if (!this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 3, i * this.cellSize + 2, 8, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 3, i * this.cellSize + 2, 20);
                                      }
                                      else if (this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 1, i * this.cellSize + 2, 12, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 1 - 8, i * this.cellSize + 2, 20);
                                      }
                                      g.setClip(0, 0, 128, 128);
                                      break;
                                  case 2:
                                      if (!this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 3, i * this.cellSize + 2, 8, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 3 - 20, i * this.cellSize + 2, 20);
                                      }
                                      else if (this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 1, i * this.cellSize + 2, 12, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 1 - 28, i * this.cellSize + 2, 20);
                                      }
                                      g.setClip(0, 0, 128, 128);
                                      break;
                                  case 3:
                                      if (!this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 3, i * this.cellSize + 2, 8, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 3 - 40, i * this.cellSize + 2, 20);
                                      }
                                      else if (this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 1, i * this.cellSize + 2, 12, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 1 - 48, i * this.cellSize + 2, 20);
                                      }
                                      g.setClip(0, 0, 128, 128);
                                      break;
                                  case 4:
                                      if (!this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 3, i * this.cellSize + 2, 8, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 3 - 60, i * this.cellSize + 2, 20);
                                      }
                                      else if (this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 1, i * this.cellSize + 2, 12, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 1 - 68, i * this.cellSize + 2, 20);
                                      }
                                      g.setClip(0, 0, 128, 128);
                                      break;
                                  case 5:
                                      if (!this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 3, i * this.cellSize + 2, 8, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 3 - 80, i * this.cellSize + 2, 20);
                                      }
                                      else if (this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 1, i * this.cellSize + 2, 12, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 1 - 88, i * this.cellSize + 2, 20);
                                      }
                                      g.setClip(0, 0, 128, 128);
                                      break;
                                  case 6:
                                      if (!this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 3, i * this.cellSize + 2, 8, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 3 - 100, i * this.cellSize + 2, 20);
                                      }
                                      else if (this.blink)
                                      {
                                          g.setClip(j * this.cellSize + 21 + 1, i * this.cellSize + 2, 12, 11);
                                          g.drawImage(balloonImage, j * this.cellSize + 21 + 1 - 108, i * this.cellSize + 2, 20);
                                      }
                                      g.setClip(0, 0, 128, 128);
                              }
                              break;
                        case 5:
                          switch (this.marks[j][i])
                            {
                                  case 1:
                                       if (!this.blink)
                                       {
                                              g.setClip(j * this.cellSize + 18 + 3, i * this.cellSize + 2, 7, 10);
                                              g.drawImage(balloonImage, j * this.cellSize + 18 + 3, i * this.cellSize + 2, 20);
                                         }
                                         else if (this.blink)
                                         {
                                              g.setClip(j * this.cellSize + 18 + 1, i * this.cellSize + 2, 11, 10);
                                              g.drawImage(balloonImage, j * this.cellSize + 18 + 1 - 7, i * this.cellSize + 2, 20);
                                         }
                                         g.setClip(0, 0, 128, 128);
                             break;
                                   case 2:
                                        if (!this.blink)
                                        {
                                              g.setClip(j * this.cellSize + 18 + 3, i * this.cellSize + 2, 7, 10);
                                              g.drawImage(balloonImage, j * this.cellSize + 18 + 3 - 18, i * this.cellSize + 2, 20);
                                        }
                                       else if (this.blink)
                                      {
                                           g.setClip(j * this.cellSize + 18 + 1, i * this.cellSize + 2, 11, 10);
                                           g.drawImage(balloonImage, j * this.cellSize + 18 + 1 - 25, i * this.cellSize + 2, 20);
                                      }
                                      g.setClip(0, 0, 128, 128);
                                      break;
                                  case 3:
                                       if (!this.blink)
                                       {
                                               g.setClip(j * this.cellSize + 18 + 3, i * this.cellSize + 2, 7, 10);
                                               g.drawImage(balloonImage, j * this.cellSize + 18 + 3 - 36, i * this.cellSize + 2, 20);
                                        }
                                        else if (this.blink)
                                        {
                                               g.setClip(j * this.cellSize + 18 + 1, i * this.cellSize + 2, 11, 10);
                                               g.drawImage(balloonImage, j * this.cellSize + 18 + 1 - 43, i * this.cellSize + 2, 20);
                                        }
                                        g.setClip(0, 0, 128, 128);
                                        break;
                                   case 4:
                                        if (!this.blink)
                                        {
                                               g.setClip(j * this.cellSize + 18 + 3, i * this.cellSize + 2, 7, 10);
                                               g.drawImage(balloonImage, j * this.cellSize + 18 + 3 - 54, i * this.cellSize + 2, 20);
                                        }
                                        else if (this.blink)
                                        {
                                               g.setClip(j * this.cellSize + 18 + 1, i * this.cellSize + 2, 11, 10);
                                               g.drawImage(balloonImage, j * this.cellSize + 18 + 1 - 61, i * this.cellSize + 2, 20);
                                        }
                                        g.setClip(0, 0, 128, 128);
                                        break;
                                   case 5:
                                         if (!this.blink)
                                         {
                                                g.setClip(j * this.cellSize + 18 + 3, i * this.cellSize + 2, 7, 10);
                                                g.drawImage(balloonImage, j * this.cellSize + 18 + 3 - 72, i * this.cellSize + 2, 20);
                                          }
                                          else if (this.blink)
                                          {
                                                 g.setClip(j * this.cellSize + 18 + 1, i * this.cellSize + 2, 11, 10);
                                                 g.drawImage(balloonImage, j * this.cellSize + 18 + 1 - 79, i * this.cellSize + 2, 20);
                                           }
                                          g.setClip(0, 0, 128, 128);
                                          break;
                                    case 6:
                                         if (!this.blink)
                                         {
                                                g.setClip(j * this.cellSize + 18 + 3, i * this.cellSize + 2, 7, 10);
                                                g.drawImage(balloonImage,j * this.cellSize + 18 + 3 - 90, i * this.cellSize + 2, 20);
                                          }
                                          else if (this.blink)
                                          {
                                                 g.setClip(j * this.cellSize + 18 + 1, i * this.cellSize + 2, 11, 10);
                                                 g.drawImage(balloonImage,j * this.cellSize + 18 + 1 - 97, i * this.cellSize + 2, 20);
                                           }
                                          g.setClip(0, 0, 128, 128);
                           }
                           break;
                       }
                    }
              }
       }
   }

    void paintScore(Graphics g)
    {
        // Draws the score at the same place paint uses.
        paintPaddedNumber(score, 4, 117, g);
    }

    /**
     * Draws number digit by digit from numbersImage. For each digit d the clip is a 7 × 7 cell at
     * x, and the strip is drawn d × 7 pixels to its left so only glyph d shows; x then moves 7
     * pixels right. For 12 at x = 106, the 1 is drawn with the strip at 99, and the 2, one cell on
     * at 113, also with the strip at 99.
     */
    void paintNumber(int number, int x, int y, Graphics g)
    {
        String numberString = Integer.toString(number);
        for (int i = 0; i < numberString.length();i++)
        {
            g.setClip(x, y, 7, 7);
            // Each character is turned back into a number by parseInt, and a minus sign would make
            // parseInt throw, so only non-negative numbers can be drawn.
            g.drawImage(this.numbersImage, x - Integer.parseInt(numberString.charAt(i) + "") * 7, y, 20);
            g.setClip(0, 0, 128, 128);
            x += 7;
        }
    }

    // pads the number with zero digits to four places
    void paintPaddedNumber(int number, int x, int y, Graphics g)
    {
        // Zero glyphs come first, with the strip drawn unshifted because glyph 0 starts at its
        // left edge. For 45 that is 4 − 2 = 2 zeros, then 4 and 5; numbers of five or more digits
        // get no padding and simply draw wider.
        String numberString = Integer.toString(number);
        for (int i = 0; i < 4 - numberString.length();i++)
        {
            g.setClip(x, y, 7, 7);
            g.drawImage(this.numbersImage, x, y, 20);
            g.setClip(0, 0, 128, 128);
            x += 7;
        }
        // The digits themselves follow exactly as in paintNumber.
        for (int j = 0; j < numberString.length();j++)
        {
            g.setClip(x, y, 7, 7);
            g.drawImage(this.numbersImage, x - Integer.parseInt(numberString.charAt(j) + "") * 7, y, 20);
            g.setClip(0, 0, 128, 128);
            x += 7;
        }

    }

    /**
     * Runs slideDownColumn once per row, which is enough to carry every empty to the top of its
     * column, then moves to state 5.
     */
    void slideDownAll()
    {
        for (int i = 0; i < this.rows; i++)
            slideDownColumn();
        this.state = 5;
    }

    /**
     * One gravity pass over all columns: going up from the bottom row, any empty cell takes the
     * tile directly above it, and the empty moves up one. In a 3-row column holding A, B, empty
     * from the top, the bottom check pulls B down and the next pulls A down, leaving empty, A, B
     * after one pass.
     */
    void slideDownColumn()
    {
        for (int row = this.rows - 1; row > 0; row--)
        {
            for (int col = 0; col < this.cols; col++) {
                if (this.tiles[col][row] == 10)
                {
                    this.tiles[col][row] = this.tiles[col][(row - 1)];
                    this.tiles[col][(row - 1)] = 10;
                }
            }
        }
    }

    /**
     * True when any non-empty tile has an equal tile directly left, right, above or below, meaning
     * a select somewhere would pop. Each pair is checked from both sides, so scanning columns from
     * the right does not change the result; adjacent carries the neighbour's row in the last two
     * checks.
     */
    boolean hasMatch()
    {
        int adjacent = 0;
        for (int x = this.cols-1; x>=0 ; x--){
            for (int y = 0; y < this.rows ; y++)
            {
                adjacent = x-1;
                if ((adjacent >= 0)&&(this.tiles[x][y] != 10) && (this.tiles[x][y] == this.tiles[adjacent][y]))
                    return true;
                adjacent = x+1;
                if ((adjacent < this.cols)&&(this.tiles[x][y] != 10) && (this.tiles[x][y] == this.tiles[adjacent][y]))
                    return true;
                adjacent = y-1;
                if ((adjacent >= 0)&&(this.tiles[x][y] != 10) && (this.tiles[x][y] == this.tiles[x][adjacent]))
                    return true;
                adjacent = y+1;
                if ((adjacent <  this.rows)&&(this.tiles[x][y] != 10) && (this.tiles[x][y] == this.tiles[x][adjacent]))
                    return true;
            }
        }
        return false;
    }

    /**
     * Packs tiles sideways, then chooses what happens next. An adjacent equal pair means play goes
     * on in state 0. Equal tiles that do not touch mean state 9, which also returns to 0. No two
     * equal tiles at all sets the time to 0, so the timer check at the end of the same paint sends
     * the board to state 6.
     */
    void settleBoard()
    {
        // cols passes of shiftTilesRight are enough to pack every row.
        for (int i = 0; i < this.cols; i++)
        {
            shiftTilesRight();
        }

        if (hasAnyMove())
        {
            if(!hasMatch())
            {
                state = 9;
            }
            else
                clearSelection();
        }
        else if((!hasMatch()))
        {
            timeRemaining =0;
        }
    }
   /**
    * One sideways pass: working from the right-most column leftward, an empty cell takes the tile
    * from the column on its left. Tiles therefore drift toward higher column numbers, to the right
    * on screen, and empties gather on the left.
    */
   void shiftTilesRight()
    {
      for (int x = this.cols-1; x>0; x--){
       for (int y = 0; y < this.rows; y++) {
           if (this.tiles[x][y] == 10)
           {
                            this.tiles[x][y] = this.tiles[x-1][y];
                            this.tiles[x-1][y] = 10;
           }
       }
      }
    }

    /**
     * One spreading pass, calling markNeighbors for every cell currently marked 50.
     */
    void spreadMarks()
    {
        for (byte col = 0; col < this.cols;  col++)
        {
            for (byte row = 0; row < this.rows;  row++)
            {
                if (this.marks[col][row] == 50)
                    markNeighbors(col, row);
            }
        }
    }

   /**
    * Checks the four orthogonal neighbours that lie inside the board. adjacent holds the
    * neighbour's column for the first two checks and its row for the last two.
    */
   void markNeighbors(int col, int row)
    {
        int adjacent = 0;
        adjacent = col-1;
        if (adjacent >= 0)
            markIfSame(adjacent, row);
        adjacent = col+1;
        if (adjacent  < this.cols)
            markIfSame(adjacent, row);
        adjacent = row-1;
        if (adjacent  >= 0)
           markIfSame(col, adjacent);
        adjacent = row+1;
        if (adjacent  < this.rows)
           markIfSame(col, adjacent);
    }

   /**
    * Compares the neighbour with the selected tile, not with the cell whose neighbours are being
    * checked. Every marked cell already has the selected colour, so the outcome is the same. A
    * match marks both the selection and the neighbour with 50.
    */
   void markIfSame(int adjacentCol, int adjacentRow)
   {
         if (this.tiles[adjacentCol][adjacentRow] == this.tiles[this.selCol][this.selRow])
         {
             this.marks[this.selCol][this.selRow] = 50;
             this.marks[adjacentCol][adjacentRow] = 50;
         }
   }
   /**
    * Draws every cell: first a grid tile from GameCanvas.gridImage, then the balloon for colours 1 to 6,
    * each by clipping a window and shifting the image. Empty cells, value 10, get only the grid
    * tile. Level 3 uses 7 cells of 15 pixels plus an offset of 20, so the board ends at 125 across
    * and 105 down, clear of the buttons drawn from 112.
    */
   void paintBoard(Graphics g)
    {
        for (byte col = 0; col < this.cols;  col++)
        {
            for (byte row = 0; row < this.rows;  row++)
            {
                int x = col * this.cellSize;
                int y = row * this.cellSize;
                switch (this.level)
                {
                    case 1:
                        this.cellOffset=17;
                        // Level 1 draws the grid image unshifted in a 23 × 23 clip, one pixel
                        // wider than its 22-pixel cell.
                        g.setClip(x + 17, y, 23, 23);
                        g.drawImage(GameCanvas.gridImage, x + 17, y, 20);
                        g.setClip(0, 0, 128, 128);
                        switch (this.tiles[col][row])
                        {

                            case 1:
                                g.setClip(x + 17 + 5, y + 2, 13, 19);
                                g.drawImage(balloonImage, x + 17 + 5, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                           break;
                            case 2:
                                g.setClip(x + 17 + 5, y + 2, 13, 19);
                                g.drawImage(balloonImage, x + 17 + 5 - 32, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                           break;
                            case 3:
                                g.setClip(x + 17 + 5, y + 2, 13, 19);
                                g.drawImage(balloonImage, x + 17 + 5 - 64, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 4:
                                g.setClip(x + 17 + 5, y + 2, 13, 19);
                                g.drawImage(balloonImage, x + 17 + 5 - 96, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 5:
                                g.setClip(x + 17 + 5, y + 2, 13, 19);
                                g.drawImage(balloonImage, x + 17 + 5 - 128, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 6:
                                g.setClip(x + 17 + 5, y + 2, 13, 19);
                                g.drawImage(balloonImage, x + 17 + 5 - 160, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                        }
                        break;
                    case 2:
                          this.cellOffset=19;
                          g.setClip(x + 19, y , 19, 19);
                          // Levels 2 to 5 draw the same grid image, each shifted left and up by
                          // its own amount to pick the part that shows in its smaller clip.
                          g.drawImage(GameCanvas.gridImage, x + 19  - 23, y -4, 20);
                         g.setClip(0, 0, 128, 128);
                         switch (this.tiles[col][row])
                         {
                                case 1:
                                    g.setClip(x + 19 + 4, y + 2, 11, 15);
                                    g.drawImage(balloonImage,x + 19 + 4, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 2:
                                    g.setClip(x + 19 + 4, y + 2, 11, 15);
                                    g.drawImage(balloonImage, x + 19 + 4- 26, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 3:
                                    g.setClip(x + 19 + 4, y + 2, 11, 15);
                                    g.drawImage(balloonImage,x + 19 + 4 - 52, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                            case 4:
                                g.setClip(x + 19 + 4, y + 2, 11, 15);
                                g.drawImage(balloonImage, x + 19 + 4 - 78, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 5:
                                g.setClip(x + 19 + 4, y + 2, 11, 15);
                                g.drawImage(balloonImage, x + 19 + 4 - 104, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 6:
                                g.setClip(x + 19 + 4, y + 2, 11, 15);
                                g.drawImage(balloonImage, x + 19 + 4 - 130, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                        }
                        break;
                    case 3:
                          this.cellOffset=20;
                          g.setClip(x + 20, y , 16, 16);
                          g.drawImage(GameCanvas.gridImage,x + 20- 42, y -7 , 20);
                         g.setClip(0, 0, 128, 128);
                          switch (this.tiles[col][row])
                          {
                                case 1:
                                    g.setClip(x + 20 + 3, y + 2, 9, 13);
                                    g.drawImage(balloonImage, x + 20 + 3, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 2:
                                    g.setClip(x + 20 + 3, y + 2, 9, 13);
                                    g.drawImage(balloonImage,x + 20 + 3 - 22, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 3:
                                    g.setClip(x + 20 + 3, y + 2, 9, 13);
                                    g.drawImage(balloonImage, x + 20 + 3 - 44, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                            case 4:
                                g.setClip(x + 20 + 3, y + 2, 9, 13);
                                g.drawImage(balloonImage, x + 20 + 3 - 66, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 5:
                                g.setClip(x + 20 + 3, y + 2, 9, 13);
                                g.drawImage(balloonImage, x + 20 + 3 - 88, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 6:
                                g.setClip(x + 20 + 3, y + 2, 9, 13);
                                g.drawImage(balloonImage, x + 20 + 3 - 110, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                         }
                         break;
                    case 4:
                         this.cellOffset=21;
                         g.setClip(x + 21, y , 14, 14);
                         g.drawImage(GameCanvas.gridImage, x +21  - 58, y -9, 20);
                         g.setClip(0, 0, 128, 128);
                         switch (this.tiles[col][row])
                         {
                                case 1:
                                    g.setClip(x + 21 + 3, y + 2, 8, 11);
                                    g.drawImage(balloonImage, x + 21 + 3, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 2:
                                    g.setClip(x + 21 + 3, y + 2, 8, 11);
                                    g.drawImage(balloonImage,x + 21 + 3 - 20, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 3:
                                    g.setClip(x + 21 + 3, y + 2, 8, 11);
                                    g.drawImage(balloonImage,  x + 21 + 3 - 40, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                            case 4:
                                g.setClip(x + 21 + 3, y + 2, 8, 11);
                                g.drawImage(balloonImage,x + 21 + 3 - 60, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 5:
                                g.setClip(x + 21 + 3, y + 2, 8, 11);
                                g.drawImage(balloonImage, x + 21 + 3- 80, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 6:
                                g.setClip(x + 21 + 3, y + 2, 8, 11);
                                g.drawImage(balloonImage, x + 21 + 3 - 100, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                         }
                         break;
                    case 5:
                          this.cellOffset=18;
                          g.setClip(x + 18 , y , 13, 13);
                          g.drawImage(GameCanvas.gridImage,x + 18  - 72, y -10, 20);
                          g.setClip(0, 0, 128, 128);
                          switch (this.tiles[col][row])
                          {
                                case 1:
                                    g.setClip(x + 18 + 3, y + 2, 7, 10);
                                    g.drawImage(balloonImage, x + 18 + 3, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 2:
                                    g.setClip(x + 18 + 3, y + 2, 7, 10);
                                    g.drawImage(balloonImage, x + 18 + 3 - 18, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 3:
                                    g.setClip(x + 18 + 3, y + 2, 7, 10);
                                    g.drawImage(balloonImage, x + 18 + 3 - 36, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                                case 4:
                                    g.setClip(x + 18 + 3, y + 2, 7, 10);
                                    g.drawImage(balloonImage,x + 18 + 3 - 54, y + 2, 20);
                                    g.setClip(0, 0, 128, 128);
                                break;
                            case 5:
                                g.setClip(x + 18 + 3, y + 2, 7, 10);
                                g.drawImage(balloonImage,x + 18 + 3 - 72, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                            break;
                            case 6:
                                g.setClip(x + 18 + 3, y + 2, 7, 10);
                                g.drawImage(balloonImage, x + 18 + 3 - 90, y + 2, 20);
                                g.setClip(0, 0, 128, 128);
                         }
                        break;
                  }
                // The cursor is drawn only while navigating, as three nested squares one pixel
                // apart, each 2 pixels smaller than the last.
                if ((this.state == 0)&&(col == this.cursorCol)&&(row == this.cursorRow))
                 {
                   g.setColor(GameCanvas.BLACK);
                   g.drawRect(x+this.cellOffset, y, this.cellSize, this.cellSize);
                   g.drawRect(x+(this.cellOffset+1), y+1, this.cellSize -2, this.cellSize -2);
                   g.drawRect(x+(this.cellOffset+2), y+2, this.cellSize -4, this.cellSize -4);
                 }
            }
        }

    }

    /**
     * Runs the same test as hasMatch, but only for the selected cell; in state 1 it decides
     * between popping and the 20-point penalty. adjacent carries the neighbour's row in the last
     * two checks.
     */
    boolean selectionHasMatch()
    {
        int adjacent = 0;
           adjacent = this.selCol-1 ;
            if ((adjacent  >= 0)&&(this.tiles[this.selCol][this.selRow] == this.tiles[adjacent][this.selRow]))
                return true;
            adjacent = this.selCol+1;
            if ((adjacent  < this.cols)&&(this.tiles[this.selCol][this.selRow] == this.tiles[adjacent][this.selRow]))
                return true;
            adjacent = this.selRow-1;
            if ((adjacent  >= 0)&&(this.tiles[this.selCol][this.selRow] == this.tiles[this.selCol][adjacent ]))
                return true;
            adjacent = this.selRow+1;
            if ((adjacent  < this.rows)&&(this.tiles[this.selCol][this.selRow] == this.tiles[this.selCol][adjacent ]))
                return true;

        return false;
    }

    // true while any two tiles of the same colour are left anywhere on the board
    boolean hasAnyMove() {
        for (int x = 0; x < this.cols; x++){
            for (int y = 0; y < this.rows ; y++)
            {
                if(this.tiles[x][y]!= 10){
                     // The scan covers only the cells after (x, y): the rest of column x from row
                     // y + 1, then every row of each later column, since ty is reset to 0 after
                     // the first column. Each pair is compared once, and an empty origin is
                     // skipped, so two empties never count as a pair.
                     int ty = y+1;
                     for(int tx = x; tx< this.cols; tx++){
                          for(ty = ty; ty< this.rows; ty++){
                           if(this.tiles[x][y] == this.tiles[tx][ty])
                              return true;
                          }
                          ty = 0;
                      }
                }

            }
        }
        return false;
    }

    /**
     * Shuffles the remaining tiles among the cells they already occupy: empties stay where they
     * are, and the count of each colour is unchanged. The pool gets one Cell per non-empty tile,
     * and the second loop draws exactly as many as were added, so pickRandomTile never sees an
     * empty pool.
     */
    void shuffleTiles()
    {
        // Cleared first, so nothing from an earlier shuffle stays in the pool.
        this.cellPool.removeAllElements();
        for (int x = 0; x < this.cols; x++)
        {
            for (int y = 0; y < this.rows; y++) {
                if (this.tiles[x][y] != 10)
                {
                    this.cellPool.addElement(new Cell(this.tiles[x][y]));
                }
            }
        }
        for (int x = 0; x < this.cols; x++)
        {
            for (int y = 0; y < this.rows; y++) {
                if (this.tiles[x][y] != 10)
                {
                    this.tiles[x][y] = pickRandomTile();
                }
            }
        }
    }

    /**
     * Removes and returns a random pool entry, so each tile is placed exactly once. With 5 tiles
     * in the pool the index runs from 0 to 4, and the next call draws from the remaining 4.
     */
    byte pickRandomTile()
   {
       int number = 1;
       try
       {
           Random random = new Random();
           number = (random.nextInt() >>> 1) % this.cellPool.size();
       }
       catch (Exception e)
       {
       }
       byte tile = ((Cell) this.cellPool.elementAt(number)).value;
       this.cellPool.removeElementAt(number);
       return tile;
   }

       /**
        * Turns the grid a quarter turn, reading from copies so no cell is overwritten before it is
        * read. New cell (x, y) takes old (y, rows − 1 − x), so the old bottom row becomes the new
        * left column with its left end at the top. On 3 × 3, the old bottom-left corner moves to
        * the top-left and the old top-left to the top-right. The grid must be square, which every
        * level is; tiles then fall and pack sideways, and settleBoard sets the next state.
        */
       void rotateBoardCcw()
      {
          int maxRow = 0;
             byte[][] tiles = new byte[this.cols][this.rows];
             byte[][] marks = new byte[this.cols][this.rows];
              maxRow = this.rows-1;
               for (int x = 0; x < this.cols; x++) {
                   for (int y = 0; y < this.rows; y++)
                      {
                             tiles[x][y] = this.tiles[x][y];
                             marks[x][y] = this.marks[x][y];
                      }
                 }
                for (int x = 0; x < this.cols; x++) {
                   for (int y = 0; y < this.rows; y++) {
                          // maxRow equals rows − 1 − x, because it is decremented once per column.
                          this.tiles[x][y] = tiles[y][maxRow];
                          this.marks[x][y] = marks[y][maxRow];
                   }
                         maxRow--;
                  }
                  slideDownAll();
                  settleBoard();
         }

        /**
         * The other quarter turn: new cell (y, x) takes old (rows − 1 − x, y), so the old top row
         * becomes the new left column, read from its right end at the top. On 3 × 3, the old
         * top-right corner moves to the top-left and the old top-left to the bottom-left. As with
         * rotateBoardCcw, the grid must be square, and gravity and sideways packing follow.
         */
        void rotateBoardCw()
      {
          int maxRow = 0;
             byte[][] tiles = new byte[this.cols][this.rows];
             byte[][] marks = new byte[this.cols][this.rows];
              maxRow = this.rows-1;
             for (int x = 0; x < this.cols; x++) {
                   for (int y = 0; y < this.rows; y++) {
                         tiles[x][y] = this.tiles[x][y];
                         marks[x][y] = this.marks[x][y];
                   }
             }
            for (int x = 0; x < this.cols; x++) {
                    for (int y = 0; y < this.rows; y++) {
                           this.tiles[y][x] = tiles[maxRow][y];
                           this.marks[y][x] = marks[maxRow][y];
                     }
                    maxRow--;
                  }

                slideDownAll();
                settleBoard();
         }

    /**
     * Handles key input for the board. On the game-won screen (from tick 5 on) or the lost screen,
     * any key leaves the board, and checkHighScore decides between the name entry screen and
     * the main menu (GameCanvas.state 2, with inGame cleared). In every other non-zero state keys
     * are ignored, so input cannot disturb a pop or an end screen in progress.
     */
    void handleKey(int keyCode)
    {
        if (((this.state == 7)&&( level >= 5)&&(wonLevels >= 10)&&(this.tick >=5))|| (this.state == 8))
        {        Runtime.getRuntime().gc();
                // checkHighScore has just used HighScoreStore.movedName while moving entries down,
                // so it is cleared before the name entry screen opens.
                if(this.checkHighScore() != 0){
                  HighScoreStore.movedName = "";
                  GameCanvas.midlet.showHighScoreForm();
                }else{
                  GameCanvas.midlet.gameCanvas.inGame = false;
                  GameCanvas.state = GameCanvas.STATE_GAME_MENU;
                }
              return;
        }
        else if (this.state != 0) {
            return;
        }
          // The button flag is set on every press, but the board only changes while fewer than
          // three options are used.
          if (keyCode == Canvas.KEY_NUM7)
          {
                this.rotateLeftFlag = true;
                if (this.optionsUsed < 3)
                {
                    rotateBoardCcw();
                    this.optionsUsed += 1;
                }
          }
          else if (keyCode == Canvas.KEY_NUM9)
          {
               this.rotateRightFlag = true;
               if (this.optionsUsed < 3)
               {
                  rotateBoardCw();
                  this.optionsUsed += 1;
              }
          }
          else if (keyCode == Canvas.KEY_NUM0)
          {
            this.shuffleFlag = true;
            if (this.optionsUsed < 3)
              {
                   shuffleTiles();
                     this.optionsUsed += 1;
              }
          }
          else if ((keyCode == -1) || (keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.UP))
          {
              // Up is -1, 50 (KEY_NUM2) or 1, the value of Canvas.UP. Each direction clamps at the
              // board edge and returns.
              if (this.cursorRow > 0)
                            this.cursorRow -= 1;
                       return;
          }
          else if ((keyCode == -2) || (keyCode == Canvas.KEY_NUM8) || (keyCode == Canvas.DOWN))
           {
              // Down is -2, 56 (KEY_NUM8) or 6, the value of Canvas.DOWN.
              if (this.cursorRow < this.rows - 1)
                        this.cursorRow += 1;
              return;
          }
          else if ((keyCode == -3) || (keyCode == Canvas.KEY_NUM4)|| (keyCode == Canvas.LEFT))
           {
                   // Left is -3, 52 (KEY_NUM4) or 2, the value of Canvas.LEFT.
                   if (this.cursorCol > 0)
                        this.cursorCol -= 1;
              return;
          }
          else if ((keyCode == -4) || (keyCode == Canvas.KEY_NUM6)|| (keyCode == Canvas.RIGHT))
          {
                // Right is -4, 54 (KEY_NUM6) or 5, the value of Canvas.RIGHT.
                if (this.cursorCol < this.cols - 1)
                        this.cursorCol += 1;
             return;
          }
          else if ((keyCode == 32) || (keyCode == Canvas.KEY_NUM5) || (keyCode == Canvas.FIRE))
          {
                // Select is 32, 53 (KEY_NUM5) or 8, the value of Canvas.FIRE. The selection is
                // only stored here; state 1 makes the next paint decide whether it pops.
                this.selCol = this.cursorCol;
                this.selRow = this.cursorRow;
                if (GameCanvas.soundOn == 0)
                {
                    GameCanvas.player.playSelect();
                }
                this.state = 1;
              return;
         }
  }

    /**
     * Wraps one tile byte as an object so it can be held in the Vector cellPool.
     */
    class Cell
    {
        byte value;
        Cell(byte value) {
             this.value = value;
  }
 }
}
