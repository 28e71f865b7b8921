/*
 * Runs the real MIDlet in MicroEmulator's headless host on a 128x128 screen, as the emulator starts
 * it, and plays it by keys through the emulator's own event queue.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;

    /** Starts GameMidlet once per test JVM and waits until loading has left the logo screen. */
    static void start() {
        if (GameCanvas.midlet == null) {
            Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
                "--resizableDevice", "128", "128", "--appclassloader", "system", "GameMidlet"}));
            host.setDaemon(true);
            host.start();
        }
        waitFor("the title screen", () -> GameCanvas.state != GameCanvas.STATE_LOGO_BACK);
    }

    static GameCanvas canvas() {
        return GameCanvas.midlet.gameCanvas;
    }

    static BugBoard board() {
        return canvas().board;
    }

    /** Presses and releases each key, returning once the canvas has handled them. */
    static void press(int... keys) {
        send(keys);
        onEventThread(() -> { });
    }

    /** Queues the key presses and releases as the emulator's keypad does. */
    static void send(int... keys) {
        DisplayAccess keypad = MIDletBridge.getMIDletAccess(GameCanvas.midlet).getDisplayAccess();
        for (int key : keys) {
            keypad.keyPressed(key);
            keypad.keyReleased(key);
        }
    }

    /** Runs the change on the thread that handles keys and paints, between two frames. */
    static void onEventThread(Runnable change) {
        CountDownLatch done = new CountDownLatch(1);
        GameCanvas.midlet.display.callSerially(() -> {
            change.run();
            done.countDown();
        });
        try {
            assertTrue("event thread answered", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The main menu, as after the synopsis, with New game highlighted. */
    static void toMainMenu() {
        onEventThread(() -> {
            canvas().inGame = false;
            canvas().selection = 0;
            GameCanvas.state = GameCanvas.STATE_GAME_MENU;
        });
    }

    /** New game, EASY, from the main menu: a fresh level-1 board waiting for keys. */
    static BugBoard newEasyGame() {
        toMainMenu();
        press(FIRE, FIRE);
        waitFor("a board", () -> GameCanvas.state == GameCanvas.STATE_GAME);
        return board();
    }

    /** A full n x n board in which no two neighbours are equal: colour 1 + (col + 2 row) % 4. */
    static byte[][] checkerTiles(int n) {
        byte[][] tiles = new byte[n][n];
        for (int col = 0; col < n; col++)
            for (int row = 0; row < n; row++)
                tiles[col][row] = (byte) (1 + (col + 2 * row) % 4);
        return tiles;
    }

    static int countTiles(byte[][] tiles, int colour) {
        int count = 0;
        for (byte[] column : tiles)
            for (byte tile : column)
                if (tile == colour) count++;
        return count;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
