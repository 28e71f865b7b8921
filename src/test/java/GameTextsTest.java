/*
 * Wrapping of the synopsis, help and about texts to the 128-pixel screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks GameTexts.wrapText, which returns lines padded with nulls, breaking at each '#' and
 * before a word would make a line too wide for GameCanvas's font and screen.
 */
public class GameTextsTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Test
    public void aHashAlwaysStartsANewLine() {
        // Each '#' is dropped and ends its line while the space before it stays; only the first
        // four entries are compared.
        String[] lines = GameTexts.wrapText("ab #cd #ef ");
        assertArrayEquals(new String[] {"ab ", "cd ", "ef ", null}, Arrays.copyOf(lines, 4));
    }

    @Test
    public void wordsWrapBeforeALineReachesTheScreenLessTen() {
        String text = "";
        // Thirty words "bug0 " to "bug29 " need several lines, and joining them must give the text
        // back, so wrapping loses no character.
        for (int i = 0; i < 30; i++) text += "bug" + i + " ";
        String[] lines = GameTexts.wrapText(text);
        String joined = "";
        int count = 0;
        for (String line : lines) {
            if (line == null) continue;
            count++;
            joined += line;
            assertTrue(line, GameCanvas.font.stringWidth(line) < GameCanvas.screenWidth - 10);
        }
        assertEquals(text, joined);
        assertTrue(count > 3);
    }
}
