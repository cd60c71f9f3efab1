/*
 * Drives Goto Verse, Jump to Chapter, bookmarks, zoom and the translation setting through their
 * prompts and alerts, checking the reader's fields afterwards. The bookmark and settings are kept
 * in the record store named by AppStrings.recordStoreName. Tests delete that store to start with
 * no bookmark, and they call restart to rebuild the main screen over the same store and see what
 * was kept. The value in lineInfo for a line, shifted right by two, gives the verse of that line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Goto Verse, Jump to Chapter, bookmarks, zoom and translation settings. */
public class SettingsTest extends MidletTestCase {

    /**
     * Opens the Goto Verse prompt, types the number and answers with the goto command.
     */
    private static void gotoVerse(String verse) throws Exception {
        command(midlet.gotoVerseCommand);
        answer(verse, screen.gotoCommand);
    }

    @Test
    public void jumpToChapterThenGotoVerse() throws Exception {
        jumpTo("36");
        assertEquals(36, BibleMidlet.chapterNumber);
        assertEquals(1, screen.verseFocus);
        gotoVerse("83");
        assertSame(screen, current());
        assertEquals(83, screen.verseFocus);
        // The shift drops the low two bits, so 83 << 2 | 1 = 333 reads back as 83: the top line
        // belongs to verse 83.
        assertEquals(83, screen.lineInfo[screen.topLine] >> 2);
    }

    @Test
    public void bookmarkIsOverwrittenOnYesAndKeptOverARestart() throws Exception {
        // With the store gone, no bookmark exists and Goto Bookmark only shows an alert.
        RecordStore.deleteRecordStore(AppStrings.recordStoreName);
        command(midlet.gotoBookmarkCommand);
        assertAlert(AppStrings.noBookmark, AppStrings.gotoBookmarkLabel);
        jumpTo("2");
        gotoVerse("255");
        // The first save at 2:255 stores without asking; the second, at 2:256, finds a bookmark
        // and asks whether to overwrite it.
        command(midlet.saveBookmarkCommand);
        gotoVerse("256");
        command(midlet.saveBookmarkCommand);
        assertAlert(AppStrings.overwriteBookmarkPrompt, AppStrings.overwriteBookmarkTitle);
        answer(screen.yesCommand);
        // Restart reads the bookmark back from the store, proving Yes wrote 2:256.
        restart();
        command(midlet.gotoBookmarkCommand);
        assertEquals(2, BibleMidlet.chapterNumber);
        assertEquals(256, screen.verseFocus);
    }

    @Test
    public void zoomStepsThroughTheFontSizesAndKeepsTheVerse() throws Exception {
        jumpTo("2");
        gotoVerse("10");
        command(midlet.zoomOutCommand);
        command(midlet.zoomOutCommand);
        // Two zoom-outs from the start size reach the small font.
        assertEquals(Font.SIZE_SMALL, screen.font.getSize());
        int smallLines = BibleMidlet.textCache.size();
        command(midlet.zoomInCommand);
        command(midlet.zoomInCommand);
        command(midlet.zoomInCommand);
        // Three zoom-ins reach the large font, the line height follows the font height, and wider
        // glyphs wrap the chapter into more lines.
        assertEquals(Font.SIZE_LARGE, screen.font.getSize());
        assertEquals(screen.font.getHeight(), screen.lineHeight);
        assertTrue(BibleMidlet.textCache.size() > smallLines);
        // After the rewrap, the top line still belongs to verse 10.
        assertEquals(10, screen.lineInfo[screen.topLine] >> 2);
    }

    @Test
    public void translationSettingShowsOneLanguageAndIsKept() throws Exception {
        jumpTo("1");
        command(midlet.translationSettingsCommand);
        List choice = (List) current();
        assertEquals(AppStrings.translationSettingsTitle, choice.getTitle());
        // Entry 1 of the list shows English only: the text starts with the translation and
        // contains no Arabic alef, U+0627.
        choice.setSelectedIndex(1, true);
        answer(screen.okCommand);
        assertEquals("In the name of Allah, the Entirely Merciful, the Especially Merciful ", shownText().substring(0, 69));
        assertTrue(shownText().indexOf('\u0627') < 0);
        restart();
        // Restart reads mode 1 back, so the choice was stored.
        assertEquals(1, screen.translationMode);
    }

    @Test
    public void promptErrors() throws Exception {
        RecordStore.deleteRecordStore(AppStrings.recordStoreName);
        // An empty store and a restart leave no chapter open and no bookmark.
        restart();
        command(midlet.gotoVerseCommand);
        assertAlert(AppStrings.selectChapterFirst, AppStrings.gotoVerseTitle);
        command(midlet.saveBookmarkCommand);
        assertAlert(AppStrings.selectChapterFirst, AppStrings.saveBookmarkLabel);
        // 115 and 0 lie outside the chapters 1..114, and both get the same alert.
        jumpTo("115");
        assertAlert(AppStrings.chapterNotFound, AppStrings.invalidChapter);
        jumpTo("0");
        assertAlert(AppStrings.chapterNotFound, AppStrings.invalidChapter);
        jumpTo("112");
        gotoVerse("0");
        assertAlert(AppStrings.verseNotFound, AppStrings.invalidVerse);
        // Chapter 112 has four verses, so 0 and 5 are both refused and the focus stays on verse 1.
        gotoVerse("5");
        assertAlert(AppStrings.verseNotFound, AppStrings.invalidVerse);
        // A bookmark already stored is kept when the overwrite prompt is answered No.
        command(midlet.saveBookmarkCommand);
        // The save above stored 112:1, so this second save, at 112:4, meets the overwrite prompt.
        gotoVerse("4");
        command(midlet.saveBookmarkCommand);
        assertAlert(AppStrings.overwriteBookmarkPrompt, AppStrings.overwriteBookmarkTitle);
        answer(screen.noCommand);
        command(midlet.gotoBookmarkCommand);
        // No kept 112:1, so Goto Bookmark lands on verse 1.
        assertEquals(1, screen.verseFocus);
    }
}
