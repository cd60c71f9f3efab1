import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Find in Chapter, Find in All Chapters, Search Options, Show Last Results and Back. */
public class SearchTest extends MidletTestCase {

    /** Answers the search prompt and waits for the search's thread to end. */
    private static void find(String words) throws Exception {
        answer(words, screen.okCommand);
        for(int i = 0; i < 500 && screen.searchRunning; i++) Thread.sleep(20);
        assertFalse(screen.searchRunning);
        assertSame(screen, current());
    }

    /** Sets the options form: 0 English / 1 Arabic; 0 any, 1 all, 2 exact; the limit. */
    private static void setOptions(int language, int type, String limit) throws Exception {
        command(midlet.searchOptionsCommand);
        Form form = (Form) current();
        ((ChoiceGroup) form.get(0)).setSelectedIndex(language, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(type, true);
        ((TextField) form.get(2)).setString(limit);
        answer(screen.okCommand);
    }

    private static String rows() {
        StringBuffer rows = new StringBuffer();
        for(int i = 0; i < BibleMidlet.resultTotal; i++) rows.append(BibleMidlet.resultCache.elementAt(i)).append('|');
        return rows.toString();
    }

    @Test
    public void findInChapterListsTheHitsAndFireOpensOne() throws Exception {
        setOptions(0, 0, "100");
        jumpTo("1");
        command(midlet.findInChapterCommand);
        assertEquals(AppStrings.findInChapterTitle, current().getTitle());
        find("MERCIFUL");
        assertEquals("1. Al-Fatihah [1:1]|2. Al-Fatihah [1:3]|", rows());
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertTrue(screen.showVerses);
        assertEquals(3, screen.verseFocus);
        // Back shows the results again at the row last opened.
        command(midlet.backCommand);
        assertTrue(screen.resultsVisible);
        assertEquals(2, screen.selectedIndex);
        onEventThread(() -> screen.showIndex());
        command(midlet.showLastResultsCommand);
        assertEquals(2, screen.selectedIndex);
    }

    @Test
    public void findInAllChaptersMatchesArabicTypedWithoutMarks() throws Exception {
        setOptions(1, 0, "100");
        command(midlet.findInAllChaptersCommand);
        assertEquals(AppStrings.findInQuranTitle, current().getTitle());
        find("أحد");
        assertEquals(73, BibleMidlet.resultTotal);
        assertTrue(rows().contains(". Al-Ikhlas [112:1]|"));
        assertTrue(rows().contains(". Al-Ikhlas [112:4]|"));
        // The limit stops the search.
        setOptions(1, 0, "5");
        command(midlet.findInAllChaptersCommand);
        find("أحد");
        assertEquals(5, BibleMidlet.resultTotal);
    }

    @Test
    public void searchRulesAndOptions() throws Exception {
        restart();
        command(midlet.findInChapterCommand);
        assertAlert(AppStrings.selectChapterFirst, AppStrings.findInChapterTitle);
        jumpTo("1");
        command(midlet.findInChapterCommand);
        answer("of", screen.okCommand);
        assertAlert(AppStrings.searchTooShort, AppStrings.invalidSearch);
        // Any word: verses 1 and 3 have "merciful", verse 2 has "lord".
        setOptions(0, 0, "100");
        command(midlet.findInChapterCommand);
        find("merciful lord");
        assertEquals(3, BibleMidlet.resultTotal);
        // All words: only verse 1 has both.
        setOptions(0, 1, "100");
        command(midlet.findInChapterCommand);
        find("merciful name");
        assertEquals("1. Al-Fatihah [1:1]|", rows());
        // Exact: the phrase "the path" is only in verse 7; "the pat" ends inside a word.
        setOptions(0, 2, "100");
        command(midlet.findInChapterCommand);
        find("the path");
        assertEquals("1. Al-Fatihah [1:7]|", rows());
        command(midlet.findInChapterCommand);
        find("the pat");
        assertEquals(0, BibleMidlet.resultTotal);
        // A limit out of 1..250 is refused and the old options stay; the kept ones are read back.
        setOptions(1, 0, "0");
        assertAlert(AppStrings.searchLimitRange, AppStrings.invalidLimit);
        setOptions(1, 0, "251");
        assertAlert(AppStrings.searchLimitRange, AppStrings.invalidLimit);
        assertEquals(0, screen.searchLanguage);
        restart();
        assertEquals(2, screen.searchType);
        assertEquals(100, screen.searchLimit);
    }
}
