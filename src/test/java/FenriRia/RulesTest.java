package FenriRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: pagination, the 32 KB window, the encoding tables and quitting. */
public class RulesTest {
    private static Font font;

    @BeforeClass
    public static void startHost() throws Exception {
        // Fonts come from the emulator's device.
        Phone.start(true);
        font = BookCanvas.getFontForStyle(0);
    }

    private static BookTextReader reader(String name, String text) throws Exception {
        Phone.resource(name, text.getBytes("ISO-8859-1"));
        BookTextReader reader = new BookTextReader("/" + name);
        reader.setCharMap(EncodingRegistry.getInstance().loadEncodingTable(0));
        return reader;
    }

    @Test
    public void paginatorWrapsCarriesAndFlags() throws Exception {
        Paginator paginator = new Paginator(reader("wide.txt", "Supercalifragilistic x\n"));
        paginator.paginate(0, font, font.stringWidth("Super"), 2);
        assertEquals("Supercalifragilistic ", paginator.lines[0]);
        assertEquals("x ", paginator.lines[1]);

        // The word that does not fit the page's last line opens the next page.
        paginator = new Paginator(reader("carry.txt", "one two three four five\n"));
        int next = paginator.paginate(0, font, font.stringWidth("three four "), 1);
        assertEquals("one two ", paginator.lines[0]);
        paginator.paginate(next, font, font.stringWidth("three four "), 1);
        assertEquals("three four ", paginator.lines[0]);

        // A page that ends before an indent carries it in bit 30; one that ends on a blank line
        // carries the pending newline in bit 31, so the indent still follows.
        paginator = new Paginator(reader("indent.txt", "aaa\n  bbb\n"));
        next = paginator.paginate(0, font, 100, 1);
        assertEquals(0x40000000, next & 0xC0000000);
        paginator.paginate(next, font, 100, 1);
        assertEquals("   bbb ", paginator.lines[0]);
        paginator = new Paginator(reader("blank.txt", "aaa\n\n  bbb\n"));
        next = paginator.paginate(0, font, 100, 2);
        assertEquals(0x80000000, next & 0xC0000000);
        paginator.paginate(next, font, 100, 2);
        assertEquals("   bbb ", paginator.lines[1]);
    }

    @Test
    public void bookLargerThanTheWindowReadsRight() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; text.length() < 100000; ++i) text.append(i % 7 == 6 ? "w" + i + "\n" : "w" + i + " ");
        BookTextReader reader = reader("big.txt", text.toString());
        Paginator paginator = new Paginator(reader);
        StringBuffer read = new StringBuffer();
        for (int offset = 0; (offset & 0x3fffffff) < text.length();) {
            offset = paginator.paginate(offset, font, 174, 16);
            for (int i = 0; i < 16; ++i) read.append(paginator.lines[i]);
        }
        assertEquals(text.toString().replace('\n', ' ').trim(), read.toString().trim());
        // What the window kept as it moved on reads right too.
        for (int i = text.length() - 20000; i < text.length(); i += 997) assertEquals(text.charAt(i), reader.charAt(i));

        // Far forward skips to the place, and back before the window reopens the book.
        reader = new BookTextReader("/big.txt");
        assertEquals(text.charAt(5), reader.charAt(5));
        assertEquals(text.charAt(90000), reader.charAt(90000));
        assertEquals(text.charAt(5), reader.charAt(5));
        assertEquals(text.length(), reader.size());
        assertEquals('\n', reader.charAt(text.length() + 5));

        // Packed in a JAR, as on a phone, the book comes in short reads and skips.
        File jar = new File(System.getProperty("user.home"), "big.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("big.txt"));
        out.write(text.toString().getBytes("ISO-8859-1"));
        out.close();
        URL classes = BookTextReader.class.getProtectionDomain().getCodeSource().getLocation();
        Class packed = new URLClassLoader(new URL[] {jar.toURI().toURL(), classes}, null).loadClass("FenriRia.BookTextReader");
        Object packedReader = packed.getConstructor(String.class).newInstance("/big.txt");
        Method charAt = packed.getMethod("charAt", int.class);
        int[] indices = {5, 40000, 41000, 90000, 5};
        for (int i = 0; i < indices.length; ++i) {
            assertEquals(Character.valueOf(text.charAt(indices[i])), charAt.invoke(packedReader, indices[i]));
        }
    }

    @Test
    public void encodingTablesMapTheUpperHalf() throws Exception {
        Vector names = EncodingRegistry.getInstance().listEncodings();
        assertEquals(4, names.size());
        for (int i = 0; i < names.size(); ++i) {
            char[] table = EncodingRegistry.getInstance().loadEncodingTable(i);
            Charset charset = Charset.forName((String) names.elementAt(i));
            for (int b = 0; b < 256; ++b) {
                String decoded = new String(new byte[] {(byte) b}, charset);
                assertEquals(decoded.equals("\uFFFD") ? '?' : decoded.charAt(0), table[b]);
            }
        }
        assertEquals("KOI8-R", names.elementAt(3));
    }

    @Test
    public void poundCancelsEachQuestion() throws Exception {
        String[] before = {"", "F", "FF", "FFF"};
        for (int i = 0; i < before.length; ++i) {
            Phone.start(true);
            Phone.press(before[i] + "#");
            assertFalse(Phone.midlet.isAlive());
            // Only the book list comes after the settings are saved.
            assertEquals(i == 3 ? 1 : 0, FenriRia_2.recordStore.getNumRecords());
        }
    }
}
