/*
 * Drives FenriRia_2 end to end through Phone: each test starts the MIDlet (a fresh start first
 * deletes the stored records), presses a key string and checks the canvas, font, encoding map,
 * record store or painted pixels. Phone.press waits after every key until the MIDlet waits for the
 * next, so each assertion sees a settled screen. A screen is one ARGB int per pixel, in rows of
 * the canvas width, and ink reads text lines from it.
 */
package FenriRia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** One test for each job of the reader, run as a user runs it: keys in, screen and records out. */
public class JobsTest {

    @Test
    public void startShowsTheCanvasAndOpensTheStore() throws Exception {
        Phone.start(true);
        assertTrue(FenriRia_2.canvas.isShown());
        assertEquals("FenriRia", FenriRia_2.recordStore.getName());
    }

    @Test
    public void firstStartAsksRotationFontAndEncoding() throws Exception {
        Phone.start(true);
        Phone.press("2");
        // After "2" the image's width equals the canvas height and its height the canvas width, so
        // the page image is turned.
        assertEquals(FenriRia_2.canvas.getHeight(), FenriRia_2.canvas.getImageWidth());
        assertEquals(FenriRia_2.canvas.getWidth(), FenriRia_2.canvas.getImageHeight());
        // Turned by 90 degrees, the list's DOWN is the physical LEFT key.
        Phone.press("F5FLLF");
        // Record 1 holds the three answers as one byte each.
        assertArrayEquals(new byte[] {1, 4, 2}, FenriRia_2.recordStore.getRecord(1));
        assertEquals(Font.FACE_PROPORTIONAL, FenriRia_2.font.getFace());
        assertEquals(Font.SIZE_MEDIUM, FenriRia_2.font.getSize());
        assertEquals('\u0430', FenriRia_2.encodingMap[0xE0]);
    }

    @Test
    public void nextStartKeepsTheSettings() throws Exception {
        Phone.start(true);
        Phone.press("4F9FRF#");
        // Not fresh: the '#' above ended the MIDlet, so this start reads the settings that run
        // saved.
        Phone.start(false);
        assertEquals(FenriRia_2.canvas.getHeight(), FenriRia_2.canvas.getImageWidth());
        assertEquals(Font.FACE_SYSTEM, FenriRia_2.font.getFace());
        assertEquals(Font.SIZE_LARGE, FenriRia_2.font.getSize());
        assertEquals('\u20AC', FenriRia_2.encodingMap[0x80]);
    }

    @Test
    public void bookListOpensTheChosenBook() throws Exception {
        Phone.start(true);
        // The list holds /book.txt and /book2.txt: the second DOWN stays on the last line.
        Phone.press("FFFDDF");
        assertEquals(2, FenriRia_2.bookIndex);
    }

    @Test
    public void pageWrapsAndKeepsParagraphs() throws Exception {
        Phone.start(true);
        // Three FIREs answer the three questions with their defaults, and the fourth opens the
        // first book in the list.
        Phone.press("FFFF");
        int lineHeight = FenriRia_2.font.getHeight();
        int[] screen = Phone.screen();
        // "One\ntwo." flows on one line, then the blank line, then the long paragraph wraps.
        assertTrue(ink(screen, 0)[1] > 0);
        assertEquals(-1, ink(screen, 1)[1]);
        assertTrue(ink(screen, 2)[1] > 0 && ink(screen, 3)[1] > 0);
        // Index of the last line that fits whole, e.g. an image height of 322 with 16-pixel lines
        // gives 320 / 16 - 1 = 19; the loop then steps back over blank lines.
        int last = (FenriRia_2.canvas.getImageHeight() - 2) / lineHeight - 1;
        while (ink(screen, last)[1] < 0) --last;
        // No line reaches the last pixel column, so wrapping kept every line inside the width.
        for (int i = 0; i <= last; ++i) assertTrue(ink(screen, i)[1] < FenriRia_2.canvas.getImageWidth() - 1);
        assertTrue(ink(screen, last)[0] >= ink(screen, 2)[0] + FenriRia_2.font.stringWidth("  "));
    }

    @Test
    public void arrowsTurnPagesWithinTheBook() throws Exception {
        Phone.start(true);
        Phone.press("FFFDF");
        int[] first = Phone.screen();
        Phone.press("U");
        // UP on the book's first page leaves the screen as it was.
        assertArrayEquals(first, Phone.screen());
        Phone.press("D");
        int[] before = first, last = Phone.screen();
        assertFalse(Arrays.equals(first, last));
        // Goes DOWN until the screen stops changing, at most 50 times; before then holds the page
        // shown just ahead of the last one.
        for (int i = 0; i < 50; ++i) {
            Phone.press("D");
            if (Arrays.equals(last, Phone.screen())) break;
            before = last;
            last = Phone.screen();
        }
        Phone.press("U");
        assertArrayEquals(before, Phone.screen());
    }

    @Test
    public void markBringsItsPageBack() throws Exception {
        Phone.start(true);
        Phone.press("FFFDF");
        int[] first = Phone.screen();
        Phone.press("D*35");
        int[] second = Phone.screen();
        Phone.press("U");
        assertArrayEquals(first, Phone.screen());
        // FIRE then 3 brings back the page that was shown when "*35" was pressed.
        Phone.press("F3");
        assertArrayEquals(second, Phone.screen());
    }

    @Test
    public void poundSavesAndTheBookResumes() throws Exception {
        Phone.start(true);
        Phone.press("FFFDFD");
        int[] second = Phone.screen();
        Phone.press("D");
        int[] third = Phone.screen();
        Phone.press("*15#");
        // The '#' after "*15" ends the MIDlet thread.
        assertFalse(Phone.midlet.isAlive());
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(FenriRia_2.recordStore.getRecord(2)));
        assertEquals(2, record.readByte());
        // Record 2 starts with a byte and a count n, followed by n four-byte entries, then three
        // shorts; the first and third short must each be 2.
        record.skipBytes(4 * record.readShort());
        assertEquals(2, record.readShort());
        record.readShort();
        assertEquals(2, record.readShort());

        Phone.start(false);
        // The list's second line and FIRE reopen the second book at the saved page.
        Phone.press("DF");
        assertArrayEquals(third, Phone.screen());
        Phone.press("U");
        assertArrayEquals(second, Phone.screen());
        Phone.press("F1");
        assertArrayEquals(third, Phone.screen());
    }

    @Test
    public void turnedPageFillsTheDisplay() throws Exception {
        Phone.start(true);
        // In the turned book list DOWN is the physical LEFT key, so a single L then FIRE opens the
        // second book.
        Phone.press("2FFFLF");
        // The host paints by getWidth and getHeight: the display's size, the image's turned.
        int width = FenriRia_2.canvas.getWidth();
        assertEquals(FenriRia_2.canvas.getImageHeight(), width);
        assertEquals(FenriRia_2.canvas.getImageWidth(), FenriRia_2.canvas.getHeight());
        // The whole display shows the page image turned by 90 degrees clockwise.
        Image page = (Image) Phone.field("buffer").get(FenriRia_2.canvas);
        int[] image = new int[width * FenriRia_2.canvas.getHeight()];
        page.getRGB(image, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        int[] first = Phone.screen();
        for (int y = 0; y < FenriRia_2.canvas.getHeight(); ++y) {
            for (int x = 0; x < width; ++x) {
                // Display pixel (x, y) is image row width-1-x, column y; with width 240, display
                // (0, 0) shows image row 239, column 0.
                assertEquals(image[(width - 1 - x) * page.getWidth() + y], first[y * width + x]);
            }
        }
        // The page's DOWN and UP are the physical LEFT and RIGHT keys.
        Phone.press("L");
        assertFalse(Arrays.equals(first, Phone.screen()));
        Phone.press("R");
        assertArrayEquals(first, Phone.screen());
    }

    /** The leftmost and rightmost dark x of a text line on the unturned screen, -1 where it is blank. */
    private static int[] ink(int[] screen, int line) {
        int width = FenriRia_2.canvas.getWidth();
        int[] result = {-1, -1};
        for (int y = 1 + line * FenriRia_2.font.getHeight(); y < 1 + (line + 1) * FenriRia_2.font.getHeight(); ++y) {
            for (int x = 0; x < width; ++x) {
                // The alpha byte is masked off, so only pure white counts as background.
                if ((screen[y * width + x] & 0xFFFFFF) == 0xFFFFFF) continue;
                if (result[0] < 0 || x < result[0]) result[0] = x;
                if (x > result[1]) result[1] = x;
            }
        }
        return result;
    }
}
