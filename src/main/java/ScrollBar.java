/*
 * Draws a page-position bar at the right edge of the screen and converts pointer positions on it
 * into page numbers. The constructor fixes the geometry from the canvas size. setPageCount sets
 * how many pages there are and resets the bar to page 1, so a caller must call setPage after it,
 * and at least once before draw, because pageCount starts at zero. draw recomputes the thumb's
 * size and position from pageCount and currentPage, and pageAt relies on the thumbTop and
 * thumbHeight left by the last draw.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar for displaying page position.
 */
public final class ScrollBar {
    
    private int x;
    private int y;
    private int width;
    private int height;
    private int thumbTop;
    private int thumbHeight;
    private int trackLength;
    private int pageCount;
    private int currentPage;
    private int screenHeight;
    private int screenWidth;
    
    public ScrollBar(int canvasWidth, int canvasHeight) {
        screenWidth = canvasWidth;
        screenHeight = canvasHeight;
        // The bar's width grows with the screen: 6 pixels up to 128 wide, 15 pixels from 350 wide,
        // and 9 pixels in between. For example, a 176-pixel-wide screen gets a 9-pixel bar drawn
        // from x = 167.
        if(screenWidth <= 128)
            width = 6;
        else
        if(screenWidth >= 350)
            width = 15;
        else
            width = 9;
        height = screenHeight - 1;
        x = screenWidth - width;
        y = 0;
        // Eight pixels are held back so the thumb, which is always at least 8 pixels tall, stays
        // inside the bar.
        trackLength = screenHeight - 8;
    }
    
    public void setPageCount(int count) {
        updatePageCount(count);
    }
    
    private void updatePageCount(int count) {
        try {
            pageCount = count;
            if(pageCount <= 0) pageCount = 1;
            currentPage = 1;
            thumbTop = 0;
            // Example: a screen 208 high has a track of 200. With 4 pages the thumb is 200/4 + 8 =
            // 58 pixels tall.
            thumbHeight = (screenHeight - 8) / pageCount + 8;
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
    public int getBarWidth() {
        return width;
    }
    
    public final void draw(Graphics g) {
        drawScrollBar(g);
    }
    
    public final void nextPage() {
        if(currentPage + 1 > pageCount + 1) return;
        currentPage++;
    }
    
    /**
     * Accepts pages 0 through pageCount and ignores anything else. Page 0 draws the same as page
     * 1, because drawScrollBar pins the thumb to the top whenever currentPage is 1 or less.
     */
    public final void setPage(int page) {
        if(page + 1 > pageCount + 1 || page < 0) return;
        currentPage = page;
    }
    
    public final void previousPage() {
        if(currentPage - 1 <= 0) return;
        currentPage--;
    }
    
    /**
     * Only the left edge is tested on the x axis, since the bar runs to the right edge of the
     * screen.
     */
    public boolean isOnThumb(int px, int py) {
        if(px >= x && py >= thumbTop && py <= thumbTop + thumbHeight)
            return true;
        else
            return false;
    }
    
    public boolean isInTrack(int px, int py) {
        if(px >= x)
            return true;
        else
            return false;
    }
    
    /**
     * Outside the thumb, the page is the proportion of y along the track, rounded down, plus one,
     * and capped at pageCount. Example: track 200 with 4 pages, y = 120 gives 480/200 + 1 = page
     * 3, while y = 205 gives 6, which is capped to 4.
     */
    public int pageAt(int y) {
        if(pageCount == 1)
            return 1;
        if(y >= screenHeight)
            return pageCount;
        if(y <= 0)
            return 1;
        // A touch on the thumb keeps the current page, so pressing the thumb without moving does
        // not jump.
        if(y >= thumbTop && y <= thumbTop + thumbHeight || y >= screenHeight)
            return currentPage;
        int page = (y * pageCount) / trackLength + 1;
        if(page > pageCount) page = pageCount;
        return page;
    }
    
    private void drawScrollBar(Graphics g) {
        try {
            g.setColor(0xffffff);
            g.fillRect(x, y, width - 1, height);
            g.setColor(0);
            g.drawRect(x, y, width - 1, height);
            thumbHeight = trackLength / pageCount + 8;
            if(currentPage - 1 <= 0)
                thumbTop = 0;
            else
                thumbTop = ((currentPage - 1) * trackLength) / pageCount;
            // The last page can push the thumb past the bar's bottom. Example: height 207 and 4
            // pages put the thumb top at 150 with a height of 58, which is trimmed to 57.
            if(thumbTop + thumbHeight > height) thumbHeight = height - thumbTop;
            g.drawRect(x, thumbTop, width, thumbHeight);
            g.setColor(0xcccccc);
            g.fillRect(x + 1, thumbTop + 1, width - 2, thumbHeight - 1);
            g.setColor(0);
            int thumbMidY = thumbTop + (thumbHeight >> 1);
            g.drawLine(x + 2, thumbMidY, (x + width) - 3, thumbMidY);
            // The two outer grip lines are drawn only when the thumb is tall enough for them to
            // sit inside it. A short thumb shows just the middle line.
            if(thumbMidY - 2 > thumbTop + 1) {
                g.drawLine(x + 2, thumbMidY - 2, (x + width) - 3, thumbMidY - 2);
                g.drawLine(x + 2, thumbMidY + 2, (x + width) - 3, thumbMidY + 2);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
