import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, as the host starts it, once for each test
 * class (each runs in a JVM of its own). Every test begins behind the expiry check, at the index.
 */
public abstract class MidletTestCase {

    static QuranReaderProArabicMK midlet;
    static BibleMidlet screen;

    @BeforeClass
    public static void startHost() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "QuranReaderProArabicMK" });
        midlet = QuranReaderProArabicMK.instance;
        screen = midlet.mainScreen;
    }

    @Before
    public void openIndex() throws Exception {
        onEventThread(() -> screen.showIndex());
        current();
    }

    /** Builds the MIDlet's main screen again, as a new start does, on the same record store. */
    static void restart() throws InterruptedException {
        onEventThread(() -> {
            screen.showIndex();
            screen = midlet.mainScreen = new BibleMidlet(midlet.display, midlet);
            screen.showIndex();
        });
        current();
    }

    /**
     * What the display shows once the events queued before this call have run. MicroEmulator
     * shows a screen over three events, each queueing the next; an alert shows at once.
     */
    static Displayable current() throws InterruptedException {
        for(int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            midlet.display.callSerially(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
        return midlet.display.getCurrent();
    }

    /** Runs the action on the event thread, where the host delivers commands, keys and paints. */
    static void onEventThread(Runnable action) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    static void command(Command command) throws InterruptedException {
        onEventThread(() -> midlet.commandAction(command, screen));
    }

    /** Answers the displayable shown with one of its commands. */
    static void answer(Command command) throws InterruptedException {
        Displayable shown = current();
        onEventThread(() -> screen.commandAction(command, shown));
    }

    static void key(int gameAction) throws InterruptedException {
        onEventThread(() -> screen.keyPressed(screen.getKeyCode(gameAction)));
    }

    /** Types the text into the open prompt and answers it with the command. */
    static void answer(String text, Command command) throws InterruptedException {
        ((TextField) ((Form) current()).get(0)).setString(text);
        answer(command);
    }

    static void jumpTo(String chapter) throws InterruptedException {
        command(midlet.jumpToChapterCommand);
        answer(chapter, screen.gotoCommand);
    }

    static void assertAlert(String text, String title) throws InterruptedException {
        Alert alert = (Alert) current();
        assertEquals(title, alert.getTitle());
        assertEquals(text, alert.getString());
    }

    /** The text of the reader's lines on screen. */
    static String shownText() {
        return linesText(screen.topLine, screen.topLine + screen.rowsPerPage);
    }

    /** The reader's lines from the first up to the end (or the last line), joined by spaces. */
    static String linesText(int first, int end) {
        StringBuffer text = new StringBuffer();
        for(int i = first; i < BibleMidlet.textCache.size() && i < end; i++) text.append(BibleMidlet.textCache.elementAt(i)).append(' ');
        return text.toString();
    }
}
