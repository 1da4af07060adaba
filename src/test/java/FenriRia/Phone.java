package FenriRia;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts FenriRia_2 in MicroEmulator's Headless host, presses its keys and reads its
 * screen. The record store is kept in files under user.home, which the build points into target.
 */
final class Phone {
    static Thread midlet;

    /** Starts the MIDlet; a fresh start first removes the record store of earlier starts. */
    static void start(boolean fresh) throws Exception {
        // Quits what an earlier start left running, as a user would, so that it takes no keys.
        for (int i = 0; i < 5 && midlet != null && midlet.isAlive(); ++i) press("#");
        if (fresh) delete(new File(System.getProperty("user.home"), ".microemulator"));
        FenriRia_2.canvas = null;
        FenriRia_2.font = null;
        FenriRia_2.encodingMap = null;
        FenriRia_2.recordStore = null;
        midlet = null;
        Set before = new HashSet(Thread.getAllStackTraces().keySet());
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "FenriRia.FenriRia_2"});
        for (int i = 0; midlet == null && i < 500; ++i) {
            Thread.sleep(10);
            for (Iterator it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (before.contains(e.getKey())) continue;
                StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
                for (int j = 0; j < stack.length; ++j) {
                    if (stack[j].getMethodName().equals("run") && stack[j].getClassName().equals("FenriRia.FenriRia_2")) {
                        midlet = (Thread) e.getKey();
                    }
                }
            }
        }
        idle();
    }

    /** Presses keys one by one: digits, '*' and '#' as they are; U, D, L, R and F are the arrows and FIRE. */
    static void press(String keys) throws Exception {
        for (int i = 0; i < keys.length(); ++i) {
            char c = keys.charAt(i);
            int code = c;
            switch (c) {
                case 'U': code = FenriRia_2.canvas.getKeyCode(Canvas.UP); break;
                case 'D': code = FenriRia_2.canvas.getKeyCode(Canvas.DOWN); break;
                case 'L': code = FenriRia_2.canvas.getKeyCode(Canvas.LEFT); break;
                case 'R': code = FenriRia_2.canvas.getKeyCode(Canvas.RIGHT); break;
                case 'F': code = FenriRia_2.canvas.getKeyCode(Canvas.FIRE); break;
            }
            FenriRia_2.canvas.keyPressed(code);
            idle();
        }
    }

    /** Waits until the MIDlet has ended, or has taken every key and waits for the next. */
    static void idle() throws Exception {
        Field write = field("writeIndex");
        Field read = field("readIndex");
        for (int i = 0; i < 1000; ++i) {
            if (midlet == null || !midlet.isAlive()) return;
            StackTraceElement[] stack = midlet.getStackTrace();
            if (stack.length > 1 && stack[1].getMethodName().equals("waitForKey")
                    && write.getInt(FenriRia_2.canvas) == read.getInt(FenriRia_2.canvas)) return;
            Thread.sleep(10);
        }
        throw new AssertionError("the MIDlet does not wait for a key");
    }

    /** The screen as the host shows it: the canvas painted onto an Image of its full size. */
    static int[] screen() {
        Image image = Image.createImage(FenriRia_2.canvas.getWidth(), FenriRia_2.canvas.getHeight());
        FenriRia_2.canvas.paint(image.getGraphics());
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    /** Puts a resource beside /book.txt on the class path, where the MIDlet finds its books. */
    static void resource(String name, byte[] data) throws Exception {
        File dir = new File(Phone.class.getResource("/book.txt").toURI()).getParentFile();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
    }

    /** A private field of BookCanvas, for what the host does not show: its image and key ring. */
    static Field field(String name) throws Exception {
        Field field = BookCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; ++i) delete(files[i]);
        file.delete();
    }
}
