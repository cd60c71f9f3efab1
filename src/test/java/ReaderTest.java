/*
 * Exercises the chapter index and the verse reader through keys, pointer events and menu commands.
 * Expected pages, row positions and scroll-bar points are computed from the main screen's layout
 * fields. Before they read page totals or aim at the scroll bar, two tests paint the screen into
 * an off-screen image, as the display would. Verse positions are checked through verseFocus,
 * topLine and the wrapped lines in textCache.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Index, Open Surah, the reader and Goto Start / Goto End. */
public class ReaderTest extends MidletTestCase {

    /** The y of a row of the index's current page. */
    private static int rowY(int rowOnPage) {
        // The +2 puts the point just inside the row, below its top edge; for example topMargin 20,
        // lineHeight 16 and row 2 give y = 54.
        return screen.topMargin + rowOnPage * screen.lineHeight + 2;
    }

    @Test
    public void indexPagesTheChaptersAndWrapsAtBothEnds() throws Exception {
        assertSame(screen, current());
        Image image = Image.createImage(screen.screenWidth, screen.screenHeight);
        onEventThread(() -> screen.paint(image.getGraphics()));
        assertEquals(1, screen.selectedIndex);
        // Ceiling division over the 114 chapters: with 10 rows per page, (114 + 9) / 10 = 12
        // pages.
        int pages = (114 + screen.rowsPerPage - 1) / screen.rowsPerPage;
        assertEquals(pages, screen.pageTotal);
        // UP from chapter 1 wraps to chapter 114, which sits on the last page.
        key(Canvas.UP);
        assertEquals(114, screen.selectedIndex);
        assertEquals(pages, screen.currentPage);
        key(Canvas.DOWN);
        assertEquals(1, screen.selectedIndex);
        // rowsPerPage DOWNs from chapter 1 land on the first row of page 2.
        for(int i = 0; i < screen.rowsPerPage; i++) key(Canvas.DOWN);
        assertEquals(2, screen.currentPage);
        // Dragging the scroll bar's thumb to the bottom moves to the last page, same row on it.
        onEventThread(() -> screen.pointerPressed(screen.screenWidth - 2, 2));
        onEventThread(() -> screen.pointerDragged(screen.screenWidth - 2, screen.screenHeight - 2));
        onEventThread(() -> screen.pointerReleased(screen.screenWidth - 2, screen.screenHeight - 2));
        assertEquals(pages, screen.currentPage);
        // On the index, Goto Start and Goto End select the first and last chapters.
        command(midlet.gotoStartCommand);
        assertEquals(1, screen.selectedIndex);
        command(midlet.gotoEndCommand);
        assertEquals(114, screen.selectedIndex);
    }

    @Test
    public void aSecondTapOpensTheTappedChapter() throws Exception {
        // Rows count from 0, so the press on row 2 of page 1 selects chapter 3, and the release on
        // that row opens it at verse 1.
        onEventThread(() -> screen.pointerPressed(20, rowY(2)));
        assertEquals(3, screen.selectedIndex);
        onEventThread(() -> screen.pointerReleased(20, rowY(2)));
        assertTrue(screen.showVerses);
        assertEquals(3, BibleMidlet.chapterNumber);
        assertEquals(1, screen.verseFocus);
    }

    @Test
    public void fireOpensChapterTwoAndGotoEndReachesVerse286() throws Exception {
        // DOWN from chapter 1 selects chapter 2, and FIRE opens it.
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertSame(screen, current());
        assertEquals(2, BibleMidlet.chapterNumber);
        assertTrue(shownText().contains("Alif, Lam, Meem"));
        // Goto End focuses verse 286 and puts its first line, the Arabic text, at the top.
        command(midlet.gotoEndCommand);
        assertEquals(286, screen.verseFocus);
        assertTrue(shownText().startsWith("لَا يُكَلِّفُ ٱللَّهُ"));
        // Joining from the top line to the end of the cache gives verse 286's Arabic followed by
        // its translation, which ends the chapter.
        String verse = linesText(screen.topLine, BibleMidlet.textCache.size());
        assertTrue(verse.contains("ٱلۡكَٰفِرِينَ Allah does not charge a soul except [with that within] its capacity."));
        assertTrue(verse.endsWith("so give us victory over the disbelieving people "));
        // At most five DOWNs until the translation is on screen; there is no verse after 286, so
        // the focus stays.
        for(int i = 0; i < 5 && !shownText().contains("Allah does not charge"); i++) key(Canvas.DOWN);
        assertEquals(286, screen.verseFocus);
        command(midlet.gotoStartCommand);
        assertEquals(1, screen.verseFocus);
        assertEquals(0, screen.topLine);
    }

    @Test
    public void upAndDownMoveTheFocusAndScrollThroughALongVerse() throws Exception {
        command(midlet.openSurahCommand);
        assertEquals(1, BibleMidlet.chapterNumber);
        key(Canvas.DOWN);
        assertEquals(2, screen.verseFocus);
        // A second UP at verse 1 does not wrap; the focus stays on 1.
        key(Canvas.UP);
        key(Canvas.UP);
        assertEquals(1, screen.verseFocus);
        // Verse 2:282, the longest, runs over several screens: UP scrolls inside it first.
        onEventThread(() -> screen.showIndex());
        key(Canvas.DOWN);
        command(midlet.openSurahCommand);
        command(midlet.gotoEndCommand);
        // The loop is bounded at 100 UPs so a stuck focus fails the assertion and doesn't hang.
        for(int i = 0; i < 100 && screen.verseFocus > 282; i++) key(Canvas.UP);
        assertEquals(282, screen.verseFocus);
        int top = screen.topLine;
        // Inside a verse taller than the screen, UP scrolls a page less one row, keeping one row
        // of overlap: with 10 rows and top 500, the new top is 491.
        key(Canvas.UP);
        assertEquals(282, screen.verseFocus);
        assertEquals(top - screen.rowsPerPage + 1, screen.topLine);
        // The scroll bar's thumb, dragged to the top, brings the reader back to the chapter's start.
        Image image = Image.createImage(screen.screenWidth, screen.screenHeight);
        onEventThread(() -> screen.paint(image.getGraphics()));
        // The thumb's y is the top line scaled over a track of screenHeight - 8 pixels, plus 4:
        // top 600 of 1200 lines on a 320-pixel screen gives 600 * 312 / 1200 + 4 = 160.
        int thumbY = screen.topLine * (screen.screenHeight - 8) / BibleMidlet.textCache.size() + 4;
        onEventThread(() -> screen.pointerPressed(screen.screenWidth - 2, thumbY));
        onEventThread(() -> screen.pointerDragged(screen.screenWidth - 2, 1));
        // Dragging to y = 1 moves the reader near the chapter's start; the bounds are loose
        // because the drag maps pixels to lines.
        assertTrue(screen.topLine < screen.rowsPerPage * 10);
        assertTrue("" + screen.verseFocus, screen.verseFocus < 20);
        assertFalse(screen.resultsVisible);
    }
}
