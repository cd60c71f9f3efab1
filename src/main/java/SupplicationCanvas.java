/*
 * Shows a paged, numbered list of supplication topics, with a selector image that the user moves
 * by keys, commands or pointer, and opens the chosen topic in a VerseListCanvas. Layout sizes come
 * from the owning BibleMidlet, and the owner's shared ScrollBar is reset to this list's page count
 * on every paint. selectedIndex is a 1-based position across the whole list, currentPage is the
 * 1-based page, and cursorY is the selector's y position. Every move updates all three together,
 * and pointerPressed, pointerReleased and pointerDragged use the scroll bar's pageAt to jump
 * between pages while keeping the selection on the same row of the page.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SupplicationCanvas extends Canvas implements CommandListener {
    
    private BibleMidlet owner;
    
    /**
     * The array order sets each topic's displayed number. openTopic passes selectedIndex - 1 as
     * the zero-based position in this array.
     */
    private static final String topicNames[] = { "Faith", "Submission", "Praise", "Patience", "Guidance", "Forgiveness", "Family", "Provisions", "Knowledge", "Thanks", "Protection", "Others" };
    
    private int animationFrame;
    
private VerseListCanvas verseList;
            
    private boolean pageDragging;
    
    private int pageCount;
    
    private int currentPage;
    /**
     * Top edge of the selector image. The first row's value is topMargin + lineHeight/2 - 6, and
     * each row below it adds one lineHeight. Several methods repeat this formula, so they must
     * change together.
     */
    int cursorY;
    int scrollTicks;
    int bottomMargin;
    int canvasWidth;
    int canvasHeight;
    int lastPageIndex;
    int pageOffset;
    int scrollOffset;
    int lineHeight;
    /**
     * Y just below the last row drawn. It is set by drawTopics and used by the pointer handlers to
     * ignore taps under the list.
     */
    int listBottom;
    int horizontalPadding;
    int middleY;
    int listWidth;
    int indentWidth;
    
    private String title;
    
    int titleWidth;
    int rowsPerPage;
    int selectedIndex;
    int topMargin;
    
    private final Command cancelCommand;
    private final Command viewTopicCommand;
    private final Command gotoStartCommand;
    private final Command gotoEndCommand;

    public SupplicationCanvas(BibleMidlet midlet) {
        verseList = null;
        pageDragging = false;
        pageCount = 0;
        currentPage = 1;
        cursorY = 0;
        scrollTicks = 0;
        bottomMargin = 0;
        canvasWidth = 0;
        canvasHeight = 0;
        lastPageIndex = 0;
        pageOffset = 0;
        scrollOffset = 0;
        lineHeight = 0;
        listBottom = 0;
        title = null;
        titleWidth = 0;
        rowsPerPage = 0;
        selectedIndex = 1;
        topMargin = 0;
        cancelCommand = new Command("Cancel", Command.BACK, 1);
        viewTopicCommand = new Command("View Topic", Command.SCREEN, 2);
        gotoStartCommand = new Command("Goto Start", Command.SCREEN, 5);
        gotoEndCommand = new Command("Goto End", Command.SCREEN, 6);
        try {
            animationFrame = 0;
            owner = midlet;
            canvasHeight = owner.screenHeight;
            canvasWidth = owner.screenWidth;
            lineHeight = owner.lineHeight;
            // The first line height, plus one pixel, is left for the title row.
            topMargin = lineHeight + 1;
            cursorY = topMargin + (lineHeight >> 1) - 6;
            horizontalPadding = canvasWidth >> 3;
            middleY = canvasHeight >> 1;
            listWidth = canvasWidth - (horizontalPadding << 1);
            indentWidth = 10;
            // Clears the owner's shared caches and sub-screen before building this screen, so
            // their memory is free for it.
            BibleMidlet.textCache = null;
            BibleMidlet.resultCache = null;
            owner.subScreen = null;

            title = "Quranic Supplications";
            titleWidth = owner.font.stringWidth(title);
            // A remainder of at least lineHeight - 1 pixels counts as one more row. Example:
            // height 160 and line height 15 give topMargin 16, and 144/15 is 9 remainder 9, so 9
            // rows per page.
            rowsPerPage = (canvasHeight - bottomMargin - topMargin) / lineHeight;
            if((canvasHeight - bottomMargin - topMargin) % lineHeight >= lineHeight - 1) rowsPerPage++;
            // The division is rounded up: 12 topics at 9 rows give 12/9 = 1, and since 9 is less
            // than 12 the count becomes 2 pages.
            pageCount = topicNames.length / rowsPerPage;
            if(pageCount * rowsPerPage < topicNames.length) pageCount++;
            if(pageCount == 0)
                pageCount = 1;
            else {
                // Starts at the first topic and brings the shared scroll bar to the same page.
                currentPage = 1;
                selectedIndex = 1;
                cursorY = topMargin + (lineHeight >> 1) - 6;
                owner.scrollBar.setPage(currentPage);
            }
            addCommand(cancelCommand);
            addCommand(viewTopicCommand);
            addCommand(gotoStartCommand);
            addCommand(gotoEndCommand);
            setCommandListener(this);
        } catch(OutOfMemoryError outofmemoryerror) {
            outofmemoryerror.printStackTrace();
            owner.showAlert("Not enough memory to perform action", "Not enough memory", 2);
        }
    }
    
    protected void paint(Graphics g) {
        try {
            g.setColor(0xffffff);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setFont(owner.font);
            g.setColor(0x9910);
            // The title is centred in the width left of the scroll bar, not in the full canvas
            // width.
            g.drawString(title, (canvasWidth - owner.scrollBarWidth - titleWidth) >> 1, 0, 0);
            g.drawImage(owner.selectorImage, 0, cursorY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            drawTopics(g);
            // setPageCount resets the shared bar to page 1, so setPage must follow it on every
            // paint. Other screens reconfigure the same ScrollBar object.
            owner.scrollBar.setPageCount(pageCount);
            owner.scrollBar.setPage(currentPage);
            owner.scrollBar.draw(g);
        } catch(OutOfMemoryError outofmemoryerror) {
            outofmemoryerror.printStackTrace();
            BibleMidlet.textCache = null;
            owner.showAlert("Not enough memory to perform action", "Not enough memory", 2);
        }
    }
    
    /**
     * Draws only the current page's slice of the list. Example: 9 rows per page on page 2 gives
     * rows 9 to 17, and the array length stops the loop after topic 12.
     */
    private void drawTopics(Graphics g) {
        try {
            int y = topMargin;
            int startX = 5;
            int startRow = (currentPage - 1) * rowsPerPage;
            int endRow = startRow + rowsPerPage;
            for(int i = startRow; i < endRow && i < topicNames.length; i++) {
                String rowText = (new StringBuffer()).append(i + 1).append(". ").append(topicNames[i]).toString();
                g.drawString(rowText, startX, y, 0);
                y += lineHeight;
            }

            listBottom = y;
        } catch(OutOfMemoryError outofmemoryerror) {
            BibleMidlet.textCache = null;
            owner.showAlert("Not enough memory to perform action", "Not enough memory", 2);
        }
    }
    
    public void commandAction(Command cmd, Displayable d) {
        // Cancel clears the owner's search, tafsir and dua state and the shared caches, then makes
        // the owner the current screen again through its index view.
        if(cmd == cancelCommand) {
            BibleMidlet.textCache = null;
            BibleMidlet.resultCache = null;
            owner.resultsVisible = false;
            owner.searchRunning = false;
            BibleMidlet.resultPosition = 0;
            BibleMidlet.resultTotal = 0;
            BibleMidlet.tafsirVisible = false;
            BibleMidlet.duaVisible = false;
            verseList = null;
            owner.showIndex();
            owner.repaint();
            owner.display.setCurrent(owner);
        } else
        if(cmd == viewTopicCommand) {
            openTopic();
            currentPage = 1;
        } else
        if(cmd == gotoStartCommand) {
            currentPage = 1;
            selectedIndex = 1;
            cursorY = topMargin + (lineHeight >> 1) - 6;
            owner.scrollBar.setPage(currentPage);
            repaint();
        } else
        if(cmd == gotoEndCommand) {
            // Jumps to the last topic on the last page. Example: 12 topics at 9 rows puts page 2's
            // first row at position 9, so the selector goes to row 11 - 9 = 2, the third row.
            currentPage = pageCount;
            selectedIndex = topicNames.length;
            int lastPageStart = (currentPage - 1) * rowsPerPage;
            cursorY = topMargin + (lineHeight >> 1) - 6 + lineHeight * ((topicNames.length - 1) - lastPageStart);
            owner.scrollBar.setPage(currentPage);
            repaint();
        }
    }
    
    /**
     * Clears the owner's view flags and caches before building the verse list, so memory is freed
     * before the new canvas is created.
     */
    private final void openTopic() {
        try {
            BibleMidlet.bookmarkVisible = false;
            owner.optionsVisible = false;
            BibleMidlet.tafsirVisible = false;
            BibleMidlet.textCache = null;
            BibleMidlet.resultCache = null;
            verseList = new VerseListCanvas(owner, selectedIndex - 1);
            owner.display.setCurrent(verseList);
        } catch(OutOfMemoryError outofmemoryerror) {
            BibleMidlet.textCache = null;
            owner.showAlert("Not enough memory to perform action", "Not enough memory", 2);
        }
    }
    
    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        
        // Line feed, carriage return, pound and star key codes open the selected topic
        if(keyCode == 10 || keyCode == 13 || keyCode == KEY_POUND || keyCode == KEY_STAR) {
            openTopic();
            return;
        }
        
        switch(action) {
        
        case UP:
            // The cursorY test is true on every row except the top one, so the selector moves up
            // within the page.
            if(cursorY - lineHeight >= topMargin + (lineHeight >> 1) - 6 && selectedIndex - 1 >= 1) {
                cursorY -= lineHeight;
                selectedIndex--;
            } else
            if(currentPage - 1 >= 1) {
                // From the top row, the selection moves to the bottom row of the previous page.
                // Because earlier pages are always full, its index is simply one less.
                cursorY = topMargin + (lineHeight >> 1) - 6 + lineHeight * (rowsPerPage - 1);
                currentPage--;
                selectedIndex--;
                owner.scrollBar.previousPage();
            } else {
                // From the very first topic, the selection wraps to the last topic on the last
                // page, placed the same way as with the Goto End command.
                currentPage = pageCount;
                selectedIndex = topicNames.length;
                int lastPageStart = (currentPage - 1) * rowsPerPage;
                cursorY = topMargin + (lineHeight >> 1) - 6 + lineHeight * ((topicNames.length - 1) - lastPageStart);
                owner.scrollBar.setPage(currentPage);
            }
            // animationFrame cycles through 0 to 3: a value of 3 is incremented to 4 and then
            // reset to 0.
            if(animationFrame++ >= 3) animationFrame = 0;
            repaint();
            break;
        
        case DOWN:
            // listLimit is the last index shown on this page, capped at the list length because
            // the final page may be short.
            int listLimit = rowsPerPage * currentPage;
            if(listLimit > topicNames.length) listLimit = topicNames.length;
            if(selectedIndex + 1 <= listLimit) {
                cursorY += lineHeight;
                selectedIndex++;
            } else
            if(currentPage + 1 <= pageCount) {
                cursorY = topMargin + (lineHeight >> 1) - 6;
                currentPage++;
                selectedIndex++;
                owner.scrollBar.nextPage();
            } else {
                // From the last topic, the selection wraps to the first topic on page 1.
                currentPage = 1;
                selectedIndex = 1;
                cursorY = topMargin + (lineHeight >> 1) - 6;
                owner.scrollBar.setPage(currentPage);
            }
            if(animationFrame++ >= 3) animationFrame = 0;
            repaint();
            break;
        
        // FIRE opens the highlighted topic.
        case FIRE:
            openTopic();
            break;
        
        default:
            break;
    }
}
    
    public final void keyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        // Only UP and DOWN repeat while held; other keys act once.
        if(action == UP || action == DOWN) keyPressed(keyCode);
    }
    
    /**
     * Converts a 1-based list index into the selector's y on the current page. Example: 9 rows per
     * page, page 2, index 11 is row 1, so y is the first row's value plus one lineHeight.
     */
    private int itemY(int index) {
        int firstTopY = topMargin + (lineHeight >> 1) - 6;
        int row = index - 1 - (currentPage - 1) * rowsPerPage;
        return firstTopY + lineHeight * row;
    }
    
    /**
     * Walks down from topMargin one row at a time until y falls inside a row or the walk passes
     * the bottom. Both row edges match, so a y on a boundary picks the upper row. Example:
     * topMargin 16, lineHeight 15 and y = 40 match the second row, so on page 1 the result is
     * index 2.
     */
    private int itemAt(int x, int y) {
        int searchY = topMargin;
        int searchIndex;
        for(searchIndex = 1; !(searchY > canvasHeight - bottomMargin || searchY <= y && y <= searchY + lineHeight); searchIndex++) searchY += lineHeight;

        return (currentPage - 1) * rowsPerPage + searchIndex;
    }
    
    /**
     * A press on the thumb starts page dragging only when there is more than one page. A press in
     * the list moves the selection without opening the topic.
     */
    public void pointerPressed(int x, int y) {
        if(owner.scrollBar.isOnThumb(x, y) && pageCount > 1) pageDragging = true;
        if(!owner.scrollBar.isInTrack(x, y) && y > topMargin && y < listBottom) {
            selectedIndex = itemAt(x, y);
            cursorY = itemY(selectedIndex);
            repaint();
        }
    }
    
    public void pointerReleased(int x, int y) {
        pageDragging = false;
        // A release anywhere in the bar's column, including the end of a thumb drag, moves to the
        // page under the pointer. The selection keeps its row offset and is capped at the last
        // topic.
        if(owner.scrollBar.isInTrack(x, y)) {
            int offsetInPage = selectedIndex - (currentPage - 1) * rowsPerPage;
            currentPage = owner.scrollBar.pageAt(y);
            owner.scrollBar.setPage(currentPage);
            selectedIndex = (currentPage - 1) * rowsPerPage + offsetInPage;
            if(selectedIndex > topicNames.length) selectedIndex = topicNames.length;
            cursorY = itemY(selectedIndex);
            repaint();
        } else
        if(!owner.scrollBar.isInTrack(x, y) && y > topMargin && y < listBottom && itemAt(x, y) == selectedIndex) {
            cursorY = itemY(selectedIndex);
            openTopic();
        }
    }
    
    /**
     * Acts only during a thumb drag and repaints only when the page under the pointer changes,
     * keeping the selection on the same row as in pointerReleased.
     */
    public void pointerDragged(int x, int y) {
        if(!pageDragging || y <= 0 || y >= canvasHeight) return;
        int offsetInPage = selectedIndex - (currentPage - 1) * rowsPerPage;
        int newPage = owner.scrollBar.pageAt(y);
        if(currentPage == newPage) return;
        currentPage = newPage;
        owner.scrollBar.setPage(currentPage);
        selectedIndex = (currentPage - 1) * rowsPerPage + offsetInPage;
        if(selectedIndex > topicNames.length) selectedIndex = topicNames.length;
        cursorY = itemY(selectedIndex);
        repaint();
    }
}
