/*
 * Drives the supplication topics, the tafsir note, help and about through the MIDlet's commands
 * and keys on the event thread, and checks after each step which displayable is shown. The topics
 * and verse-list canvases keep their commands in private fields, so the tests read those fields by
 * reflection and hand the commands straight to the canvas's commandAction. All tests share one
 * started MIDlet and main screen. The tafsir test restarts first, so that its first Read Tafsir
 * finds no chapter open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Quranic Dua's, Read Tafsir, Help and About. */
public class DuasTafsirTest extends MidletTestCase {

    /** A command of a list canvas, which keeps them private. */
    private static Command commandOf(Object canvas, String name) throws Exception {
        // getDeclaredField searches only the canvas's own class, so the field must be declared
        // there and not inherited; otherwise it throws NoSuchFieldException.
        java.lang.reflect.Field field = canvas.getClass().getDeclaredField(name);
        // The field is private, so it can't be read until access checks are turned off.
        field.setAccessible(true);
        return (Command) field.get(canvas);
    }

    @Test
    public void duaTopicOpensItsVerseInTheReader() throws Exception {
        command(midlet.quranicDuaCommand);
        SupplicationCanvas topics = screen.topicsScreen;
        assertSame(topics, current());
        // UP from the first topic wraps to the last, Others; one more is Protection.
        onEventThread(() -> topics.keyPressed(topics.getKeyCode(Canvas.UP)));
        onEventThread(() -> topics.keyPressed(topics.getKeyCode(Canvas.UP)));
        // FIRE opens the selected topic, Protection, as a VerseListCanvas, which becomes the
        // current displayable.
        onEventThread(() -> topics.keyPressed(topics.getKeyCode(Canvas.FIRE)));
        VerseListCanvas verses = (VerseListCanvas) current();
        // One UP moves the list's selection; the assertions below expect the chosen entry to be
        // the first verse of chapter 114.
        onEventThread(() -> verses.keyPressed(verses.getKeyCode(Canvas.UP)));
        Command viewVerse = commandOf(verses, "viewVerseCommand");
        onEventThread(() -> verses.commandAction(viewVerse, verses));
        // View Verse hands control back to the reader screen with chapter 114 open, focus on verse
        // 1 and its translation among the lines on screen.
        assertSame(screen, current());
        assertEquals(114, BibleMidlet.chapterNumber);
        assertEquals(1, screen.verseFocus);
        assertTrue(shownText().contains("Say, \"I seek refuge in the Lord of mankind"));
        // Topics goes back to the same topics canvas instance, so that screen is reused and not
        // rebuilt.
        Command topicsCommand = commandOf(verses, "topicsCommand");
        onEventThread(() -> verses.commandAction(topicsCommand, verses));
        assertSame(topics, current());
        Command cancel = commandOf(topics, "cancelCommand");
        // Cancel on the topics list returns to the main screen in its index state, with neither
        // verses nor search results showing.
        onEventThread(() -> topics.commandAction(cancel, topics));
        assertSame(screen, current());
        assertTrue(!screen.showVerses && !screen.resultsVisible);
    }

    @Test
    public void tafsirShowsTheFocusedVersesNote() throws Exception {
        restart();
        command(midlet.readTafsirCommand);
        // With no chapter open, Read Tafsir shows only an alert.
        assertAlert(AppStrings.selectChapterFirst, AppStrings.appName);
        command(midlet.openSurahCommand);
        // Open Surah starts at verse 1, so two DOWNs leave the focus on verse 3, whose note is
        // expected.
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        command(midlet.readTafsirCommand);
        assertTrue(BibleMidlet.tafsirVisible);
        StringBuffer note = new StringBuffer();
        // The note is stored wrapped into lines; joining them with spaces lets it be compared as
        // one run of text.
        for(int i = 0; i < screen.tafsirLines.size(); i++) note.append(screen.tafsirLines.elementAt(i)).append(' ');
        assertTrue(note.toString().startsWith("The two names of mercy from the first verse come again"));
        // FIRE closes the note and returns to the verses with the focus still on verse 3.
        key(Canvas.FIRE);
        assertEquals(3, screen.verseFocus);
        assertTrue(screen.showVerses && !BibleMidlet.tafsirVisible);
        jumpTo("2");
        command(midlet.readTafsirCommand);
        // For chapter 2, Read Tafsir answers with the chapter-not-found alert and shows no note.
        assertAlert(AppStrings.chapterNotFound, AppStrings.invalidChapter);
    }

    @Test
    public void helpAndAboutShowTheirText() throws Exception {
        command(midlet.helpCommand);
        assertAlert(AppStrings.helpText, AppStrings.helpTitle);
        command(midlet.aboutCommand);
        assertAlert("Version " + AppStrings.version, AppStrings.appNameArabic);
    }
}
