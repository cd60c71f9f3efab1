/*
 * Shows one of twelve topic lists of packed verse references as a paged list with a selector
 * image, and opens the chosen verse in the midlet's reader. The constructor fills midlet.verseRefs
 * and works out the page size, and paint then draws the title, the selector at cursorY, the rows
 * of the current page and the scroll bar. Key, pointer and command handlers must keep three values
 * in step: midlet.currentPage, selectedVerse (1-based over the whole list) and cursorY (selector
 * top in pixels). A preview setting is stored as a record-store record whose first byte is 17.
 * loadVerseText reads a verse's opening text from bundled /bin/ resources into a shared static
 * buffer.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Registers itself as the CommandListener in the constructor, so commandAction receives every
 * command this canvas adds.
 */
public class VerseListCanvas extends Canvas
		implements CommandListener {

	/**
	 * back reference to the main MIDlet
	 */
	private BibleMidlet midlet;

	public int indexBuffer[] = null; 
	/**
	 * In the UP and DOWN handlers the post-increment test cycles this through 0, 1, 2, 3 and back
	 * to 0.
	 */
	private int blinkFrame = 0;
	/**
	 * Chapter whose bytes are held in BibleMidlet.resourceData; loadVerseText reloads when the
	 * requested chapter differs or the data was dropped.
	 */
	private int loadedChapter = 0;
	boolean previewOn = false;
	/**
	 * Static, so every instance shares it; loadVerseText refills it from index 0 on each call and
	 * builds its String from the first len chars.
	 */
	static char textBuffer[] = new char[150];
	private InputStream is = null;
	/**
	 * Class used for getResourceAsStream; paths starting with "/" resolve from the root of the
	 * application's resources.
	 */
	Class resourceClass = null;
	/**
	 * Set only when a press lands on the scroll bar thumb and there is more than one page;
	 * pointerDragged ignores movement while it is false.
	 */
	private boolean dragging = false;
	private int pendingRow = 0;
	/**
	 * Top of the selector image: row r of the page sits at firstRowY + lineHeight/2 - 6 +
	 * r*lineHeight, e.g. lineHeight 20 gives 25, 45, 65 and so on.
	 */
	int cursorY = 0;
	/**
	 * Pixels kept free at the bottom, subtracted both when sizing a page and when hit-testing
	 * rows.
	 */
	int bottomReserve = 0;
	int canvasWidth = 0;
	int canvasHeight = 0;
	int spareCount = 0;
	int spareOffset = 0;
	int spareValue = 0;
	int lineHeight = 0;
	/**
	 * Y just below the last row drawn, set by drawVerseRows; pointer handlers only treat taps
	 * above it as row taps, so it is 0 until the first paint.
	 */
	int listBottom = 0;
	int edgeMargin;
	int midHeight;
	int innerWidth;
	int rowGap;
	private String title = null;
	/**
	 * Cached in the constructor so paint can centre the title without measuring it each time.
	 */
	int titleWidth = 0;
	int versesPerPage = 0;
	/**
	 * 1-based index into midlet.verseRefs across all pages, not a row number within the page.
	 */
	int selectedVerse = 1;
	int firstRowY = 0;
	/**
	 * Topics uses the BACK type so the device can map it to its back key; the numbers set menu
	 * order.
	 */
	private final Command topicsCommand = new Command("Topics", Command.BACK, 1);
	private final Command stopCommand = new Command("Stop", Command.STOP, 2);
	private final Command viewVerseCommand = new Command("View verse", Command.SCREEN, 2);
	private final Command searchAgainCommand = new Command("Search again...", Command.SCREEN, 5);
	private final Command gotoStartCommand = new Command("Goto Start", Command.SCREEN, 6);
	private final Command gotoEndCommand = new Command("Goto End", Command.SCREEN, 7);
	private final Command previewOffCommand = new Command("Preview OFF", Command.SCREEN, 8);
	private final Command previewOnCommand = new Command("Preview ON", Command.SCREEN, 9);

	/**
	 * canvas constructor method
	 * 
	 * @param midlet
	 * @param topicIndex
	 */
	public VerseListCanvas(BibleMidlet midlet, int topicIndex) {
		// Only OutOfMemoryError is caught here; after it the alert is shown and the remaining
		// setup steps are skipped.
		try {
			this.midlet = midlet;
			midlet.topicIndex = topicIndex;
			midlet.needsRebuild = true;
			
			resourceClass = getClass();
			canvasHeight = midlet.screenHeight;
			canvasWidth = midlet.screenWidth;
			lineHeight  = midlet.lineHeight;
			firstRowY     = lineHeight + 1;
			// Starts the selector on the first row; every later reset of cursorY uses this same
			// expression.
			cursorY     = firstRowY + (lineHeight >> 1) - 6;
			edgeMargin  = canvasWidth  >> 3;
			midHeight   = canvasHeight >> 1;
			innerWidth      = canvasWidth - (edgeMargin << 1);
			rowGap          = 10;
			// Drops the cached resource bytes, topic cache and old reference list before the new
			// array is allocated, so their memory can be reclaimed first.
			BibleMidlet.resourceData = null;
			BibleMidlet.topicCache   = null;
			midlet.verseRefs = null;
			// each reference packs the book number in the high 16 bits and the verse in the low 16 bits
			if (topicIndex == 0) {
				title = "Faith";
				// The array length fixes verseCount and the page count computed after the
				// branches.
				midlet.verseRefs = new int[6];
				midlet.verseRefs[0] = 131211;
				midlet.verseRefs[1] = 196661;
				midlet.verseRefs[2] = 458841;
				midlet.verseRefs[3] = 786540;
				midlet.verseRefs[4] = 1179662;
				midlet.verseRefs[5] = 2555915;
			}else if (topicIndex == 1) {
				title = "Submission";
				midlet.verseRefs = new int[12];
				midlet.verseRefs[0] = 131228;
				midlet.verseRefs[1] = 196628;
				midlet.verseRefs[2] = 393295;
				midlet.verseRefs[3] = 393378;
				midlet.verseRefs[4] = 458948;
				midlet.verseRefs[5] = 720952;
				midlet.verseRefs[6] = 721019;
				midlet.verseRefs[7] = 917542;
				midlet.verseRefs[8] = 1638458;
				midlet.verseRefs[9] = 1704014;
				midlet.verseRefs[10] = 2555950;
				midlet.verseRefs[11] = 4390941;
			}else if (topicIndex == 2) {
				title = "Praise";
				midlet.verseRefs = new int[19];
				midlet.verseRefs[0] = 196799;
				midlet.verseRefs[1] = 262215;
				midlet.verseRefs[2] = 393316;
				midlet.verseRefs[3] = 458806;
				midlet.verseRefs[4] = 983138;
				midlet.verseRefs[5] = 1114220;
				midlet.verseRefs[6] = 1507342;
				midlet.verseRefs[7] = 1638461;
				midlet.verseRefs[8] = 1966097;
				midlet.verseRefs[9] = 2359379;
				midlet.verseRefs[10] = 2621504;
				midlet.verseRefs[11] = 2818130;
				midlet.verseRefs[12] = 2818133;
				midlet.verseRefs[13] = 3604558;
				midlet.verseRefs[14] = 3866647;
				midlet.verseRefs[15] = 4194305;
				midlet.verseRefs[16] = 4390913;
				midlet.verseRefs[17] = 5701633;
				midlet.verseRefs[18] = 7208963;
			}else if (topicIndex == 3) {
				title = "Patience";
				midlet.verseRefs = new int[7];
				midlet.verseRefs[0] = 131322;
				midlet.verseRefs[1] = 458878;
				midlet.verseRefs[2] = 786518;
				midlet.verseRefs[3] = 917516;
				midlet.verseRefs[4] = 1048703;
				midlet.verseRefs[5] = 1114208;
				midlet.verseRefs[6] = 2883596;
			}else if (topicIndex == 4) {
				title = "Guidance";
				midlet.verseRefs = new int[5];
				midlet.verseRefs[0] = 196616;
				midlet.verseRefs[1] = 393293;
				midlet.verseRefs[2] = 458799;
				midlet.verseRefs[3] = 1179658;
				midlet.verseRefs[4] = 1835030;
			}else if (topicIndex == 5) {
				title = "Forgiveness";
				midlet.verseRefs = new int[14];
				midlet.verseRefs[0] = 131357;
				midlet.verseRefs[1] = 131358;
				midlet.verseRefs[2] = 196755;
				midlet.verseRefs[3] = 196801;
				midlet.verseRefs[4] = 196624;
				midlet.verseRefs[5] = 458775;
				midlet.verseRefs[6] = 458895;
				midlet.verseRefs[7] = 1376343;
				midlet.verseRefs[8] = 1507446;
				midlet.verseRefs[9] = 1835024;
				midlet.verseRefs[10] = 3932164;
				midlet.verseRefs[11] = 4325384;
				midlet.verseRefs[12] = 4325384;
				midlet.verseRefs[13] = 4456477;
			}else if (topicIndex == 6) {
				title = "Family";
				midlet.verseRefs = new int[9];
				midlet.verseRefs[0] = 131200;
				midlet.verseRefs[1] = 196646;
				midlet.verseRefs[2] = 917544;
				midlet.verseRefs[3] = 1114136;
				midlet.verseRefs[4] = 1376345;
				midlet.verseRefs[5] = 1638474;
				midlet.verseRefs[6] = 2424932;
				midlet.verseRefs[7] = 3014671;
				midlet.verseRefs[8] = 4653084;
			}else if (topicIndex == 7) {
				title = "Provisions";
				midlet.verseRefs = new int[5];
				midlet.verseRefs[0] = 131273;
				midlet.verseRefs[1] = 196802;
				midlet.verseRefs[2] = 327794;
				midlet.verseRefs[3] = 1310745;
				midlet.verseRefs[4] = 1835032;
			}else if (topicIndex == 8) {
				title = "Knowledge";
				midlet.verseRefs = new int[2];
				midlet.verseRefs[0] = 1310834;
				midlet.verseRefs[1] = 1704019;
			}else if (topicIndex == 9) {
				title = "Thanks";
				midlet.verseRefs = new int[5];
				midlet.verseRefs[0] = 458795;
				midlet.verseRefs[1] = 1769512;
				midlet.verseRefs[2] = 1835078;
				midlet.verseRefs[3] = 2555970;
				midlet.verseRefs[4] = 2949156;
			}else if (topicIndex == 10) {
				title = "Protection";
				midlet.verseRefs = new int[10];
				midlet.verseRefs[0] = 589950;
				midlet.verseRefs[1] = 655445;
				midlet.verseRefs[2] = 720943;
				midlet.verseRefs[3] = 786496;
				midlet.verseRefs[4] = 786533;
				midlet.verseRefs[5] = 1507425;
				midlet.verseRefs[6] = 1638465;
				midlet.verseRefs[7] = 2228265;
				midlet.verseRefs[8] = 7405569;
				midlet.verseRefs[9] = 7471105;
			}else if (topicIndex == 11) {
				title = "Others";
				midlet.verseRefs = new int[2];
				midlet.verseRefs[0] = 458908;
				midlet.verseRefs[1] = 2621441;
			}
			// Measured with the midlet's font, the same font paint draws with.
			titleWidth = midlet.font.stringWidth(title);
			// Example: height 320, bottomReserve 0, firstRowY 21, lineHeight 20 gives 299 / 20 =
			// 14 full rows.
			versesPerPage = (canvasHeight - bottomReserve - firstRowY) / lineHeight;
			// A leftover band only one pixel short of a full row still counts, so the example's
			// remainder of 19 raises the page size to 15.
			if ((canvasHeight - bottomReserve - firstRowY) % lineHeight >= lineHeight - 1) {
				versesPerPage++;
			}
			BibleMidlet.verseCount = midlet.verseRefs.length;
			// Ceiling division: 19 references at 15 per page give 19 / 15 = 1, and since 15 < 19
			// the total becomes 2.
			midlet.pageTotal = midlet.verseRefs.length / versesPerPage;
			if (midlet.pageTotal * versesPerPage < BibleMidlet.verseCount) {
				midlet.pageTotal++;
			}
			// Zero pages happens only for an empty list, which is still shown as a single page;
			// otherwise the view starts on page 1, verse 1.
			if (midlet.pageTotal == 0) {
				midlet.pageTotal = 1;
			}else {
				midlet.currentPage = 1;
				selectedVerse = 1;
				cursorY = firstRowY + (lineHeight >> 1) - 6;
				midlet.scrollBar.setPage(midlet.currentPage);
			}
			// The list starts with four commands; commandAction swaps the two preview commands
			// with each other when either fires.
			addCommand(topicsCommand);
			addCommand(viewVerseCommand);
			addCommand(gotoStartCommand);
			addCommand(gotoEndCommand);
			setCommandListener(this);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			midlet.showAlert("Not enough memory to perform action", "Not enough memory", 2);
		}
	}

	/**
	 * canvas paint method
	 */
	protected void paint(Graphics g) {
		
		try {
			// Everything is redrawn on each paint, so the whole canvas is cleared first.
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.setFont(midlet.font);
			g.setColor(0x009910);
			// Subtraction binds tighter than the shift, so the whole difference is halved,
			// centring the title left of the scroll bar: width 240, bar 10, title 50 gives x 90.
			g.drawString(title, canvasWidth-midlet.scrollBarWidth-titleWidth>>1, 0, 0);
			// Drawn before the row text so the text appears on top of the selector.
			g.drawImage(midlet.selectorImage, 0,cursorY, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			drawVerseRows(g);
			// Page count and page are pushed to the scroll bar on every paint so it matches
			// whatever the key and pointer handlers changed.
			midlet.scrollBar.setPageCount(midlet.pageTotal);
			midlet.scrollBar.setPage(midlet.currentPage);
			midlet.scrollBar.draw(g);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Releases the cached resource bytes to recover memory before alerting.
			BibleMidlet.resourceData = null;
			midlet.showAlert("Not enough memory to perform action", "Not enough memory", 2);
		}
	}
	
	/**
	 * method to Draw verse rows
	 */
	private void drawVerseRows(Graphics g) {
		
		try {
			int y = firstRowY;
			int startX = 5;
			// 0-based range of the page: page 2 at 15 per page covers indexes 15 to 29.
			int first = (midlet.currentPage - 1) * versesPerPage;
			int last = first + versesPerPage;
			
			for (int i = first; i < last; i++) {
				// Stops early on a last page that is not full.
				if (i >= BibleMidlet.verseCount) {
					break;
				}
				// The upper half is used as a 1-based index into chapterNames, so it must be at
				// least 1.
				int chapter = midlet.verseRefs[i] >> 16;
				int verse = midlet.verseRefs[i] & 0xFFFF;
				// wide screens also show the book name
				if (canvasWidth > 170) {
					g.drawString(new StringBuffer().append(i + 1).append(". ").append(BibleMidlet.chapterNames[chapter-1])
					.append("   [").append(chapter).append(":").append(verse).append("]")
					.toString(), startX, y, 0);
				}else {
					g.drawString(new StringBuffer().append(i + 1).append(". [").append(chapter)
					.append(":").append(verse).append("]")
					.toString(), startX, y, 0);
				}
				y += lineHeight;
			}
			// Recorded for the pointer handlers, which use it to ignore taps below the last
			// visible row.
			listBottom = y;
		}catch (OutOfMemoryError e) {
			BibleMidlet.resourceData = null;
			midlet.showAlert("Not enough memory to perform action", "Not enough memory", 2);
		}
	}

	/**
	 * method to handle command actions
	 */
	public void commandAction(Command c, Displayable s) {
		
		// Returns to the topics screen without resetting this list's page or selection.
		if (c == topicsCommand) {
			midlet.display.setCurrent(midlet.topicsScreen);
			midlet.topicsScreen.repaint();
		}else if (c == stopCommand) {
			midlet.currentPage = 1;
			selectedVerse = 1;
			cursorY = firstRowY + (lineHeight >> 1) - 6;
			repaint();
		}else if (c == viewVerseCommand) {
			openSelectedVerse();
			// Page is reset after the reader has been shown.
			midlet.currentPage = 1;
		}else if (c == gotoStartCommand) {
			midlet.currentPage = 1;
			selectedVerse = 1;
			cursorY = firstRowY + (lineHeight >> 1) - 6;
			midlet.scrollBar.setPage(midlet.currentPage);
			repaint();
		}else if (c == gotoEndCommand) {
			// Example: 19 verses at 15 per page puts verse 19 on page 2, where first is 15, so the
			// selector goes to row 18 - 15 = 3.
			midlet.currentPage = midlet.pageTotal;
			selectedVerse = BibleMidlet.verseCount;
			int first = (midlet.currentPage - 1) * versesPerPage;
			cursorY = (firstRowY + (lineHeight >> 1) - 6) + (lineHeight * ((BibleMidlet.verseCount - 1) - first));
			midlet.scrollBar.setPage(midlet.currentPage);
			repaint();
		}else if (c == previewOffCommand) {
			// Each preview command replaces itself with its opposite and persists the choice
			// before repainting.
			removeCommand(previewOffCommand);
			addCommand(previewOnCommand);
			savePreviewOff();
			repaint();
		}else if (c == previewOnCommand) {
			removeCommand(previewOnCommand);
			addCommand(previewOffCommand);
			savePreviewOn();
			repaint();
		}
	}

	/**
	 * method to open the selected verse
	 */
	private final void openSelectedVerse() {
		
		// An empty list has nothing to open.
		if (BibleMidlet.verseCount == 0) {
			return;
		}
		// Set before the try, so it stays set even if opening fails for lack of memory.
		midlet.openingVerse = true;
		try {
			// selectedVerse is 1-based, hence the -1.
			int chapter = midlet.verseRefs[selectedVerse-1] >> 16;
			int verse = midlet.verseRefs[selectedVerse-1] & 0xFFFF;
			// Reader state is set and caches cleared first because resetReader and showVerseReader
			// run last and work from this state.
			BibleMidlet.chapterNumber = chapter;
			BibleMidlet.previewRequested = false;
			midlet.searchActive = false;
			BibleMidlet.verseMode = true;
			midlet.showVerses = true;
			midlet.readerOpen = true;
			midlet.verseNumber = verse;
			midlet.verseFocus = verse;
			BibleMidlet.wrapText = false;
			BibleMidlet.resourceData = null;
			BibleMidlet.topicCache = null;
			midlet.resetReader();
			BibleMidlet.lastChapter = BibleMidlet.chapterNumber;
			midlet.showVerseReader();
		}catch (OutOfMemoryError e) {
			BibleMidlet.resourceData = null;
			BibleMidlet.topicCache = null;
		}
	}

	/**
	 * canvas key pressed method
	 */
	public final void keyPressed(int code) {
		
		// Game actions let UP, DOWN and FIRE work whatever the device's actual key codes are.
		int key = getGameAction(code);
		// line feed, carriage return, pound and star open the verse directly
		if (code != 10 && code != 13 && code != Canvas.KEY_POUND && code != Canvas.KEY_STAR) {
			switch (key) {
			case Canvas.UP: {
				// Moves up within the page only when the row above is still on this page and a
				// verse before it exists.
				if (cursorY - lineHeight >= firstRowY + (lineHeight >> 1) - 6 && selectedVerse - 1 >= 1) {
					cursorY -= lineHeight;
					selectedVerse--;
				}else {
					if (midlet.currentPage - 1 >= 1) {
						// Moving back a page puts the selector on the last row: at 15 per page and
						// lineHeight 20 that is top + 280.
						cursorY = (firstRowY + (lineHeight >> 1) - 6) + (lineHeight * (versesPerPage - 1));
						midlet.currentPage--;
						selectedVerse--;
						midlet.scrollBar.previousPage();
					}else {
						// Above verse 1 the selection wraps to the final verse on the final page.
						midlet.currentPage = midlet.pageTotal;
						selectedVerse = BibleMidlet.verseCount;
						int first = (midlet.currentPage - 1) * versesPerPage;
						cursorY = (firstRowY + (lineHeight >> 1) - 6) + (lineHeight * ((BibleMidlet.verseCount - 1) - first));
						midlet.scrollBar.setPage(midlet.currentPage);
					}
				}
				if (blinkFrame++ >= 3) {
					blinkFrame = 0;
				}
				repaint();
				return;
			}
			case Canvas.DOWN: {
				// Last verse number on the current page, capped for a short last page.
				int last = versesPerPage * midlet.currentPage;
				if (last > BibleMidlet.verseCount) {
					last = BibleMidlet.verseCount;
				}
				if (selectedVerse + 1 <= last) {
					cursorY += lineHeight;
					selectedVerse++;
				}else {
					// Next page starts at its first row; selectedVerse + 1 is exactly that row's
					// verse, since the previous one ended the page.
					if (midlet.currentPage + 1 <= midlet.pageTotal) {
						cursorY = firstRowY + (lineHeight >> 1) - 6;
						midlet.currentPage++;
						selectedVerse++;
						midlet.scrollBar.nextPage();
					}else {
						// Past the final verse the selection wraps back to verse 1.
						midlet.currentPage = 1;
						selectedVerse = 1;
						cursorY = firstRowY + (lineHeight >> 1) - 6;
						midlet.scrollBar.setPage(midlet.currentPage);
					}
				}
				if (blinkFrame++ >= 3) {
					blinkFrame = 0;
				}
				repaint();
				return;
			}
			case Canvas.FIRE: {
				openSelectedVerse();
				return;
			}
			// Other game actions are ignored.
			default: {
				return;
			  }
			}
		}
		// Reached only for codes 10, 13, pound and star.
		openSelectedVerse();
	}

	/**
	 * canvas key repeated method
	 */
	public final void keyRepeated(int code) {
		
		int key = getGameAction(code);
		// Only UP and DOWN auto-repeat, so holding FIRE does not reopen the verse.
		if (key == Canvas.UP || key == Canvas.DOWN) {
			keyPressed(code);
		}
	}

	/**
	 * Converts a 1-based verse number to its selector y on the current page: verse 17 on page 2 at
	 * 15 per page is row 1, so top + lineHeight.
	 */
	private int verseY(int verseIdx) {

		int topY = firstRowY + (lineHeight >> 1) - 6;
		int row  = (verseIdx - 1) - (midlet.currentPage - 1) * versesPerPage;
		return topY + row * lineHeight;
	}
	
	/**
	 * Walks the rows down from firstRowY until py falls inside one; a py on a shared boundary
	 * matches the upper row, and px is not used.
	 */
	private int verseIndexAt(int px, int py) {
		int y = firstRowY;
		int idx = 1;
		while (y <= canvasHeight - bottomReserve) {
			if (py >= y && py <= y + lineHeight) {
				break;
			}
			y += lineHeight;
			idx++;
		}
		// Example: firstRowY 21, lineHeight 20, py 45 fails row 1 (21 to 41), matches row 2, and
		// on page 2 at 15 per page returns 17.
		return (midlet.currentPage - 1) * versesPerPage + idx;
	}
	
	public void pointerPressed(int px, int py) {
		if (midlet.scrollBar.isOnThumb(px, py) && midlet.pageTotal > 1) {
			dragging = true;
		}
		// A press on a row only moves the selection; opening is decided on release.
		if (!midlet.scrollBar.isInTrack(px, py) && py > firstRowY && py < listBottom) {
			selectedVerse = verseIndexAt(px, py);
			cursorY = verseY(selectedVerse);
			repaint();
		}
	}
	
	public void pointerReleased(int px, int py) {
		dragging = false;
		if (midlet.scrollBar.isInTrack(px, py)) {
			// A release in the track jumps to the page under py and keeps the same row offset:
			// verse 17 on page 2 moving to page 1 becomes verse 2.
			int offsetInPage = selectedVerse - (midlet.currentPage - 1) * versesPerPage;
			midlet.currentPage = midlet.scrollBar.pageAt(py);
			midlet.scrollBar.setPage(midlet.currentPage);
			selectedVerse = (midlet.currentPage - 1) * versesPerPage + offsetInPage;
			// Clamped because the target page may have fewer rows than the offset.
			if (selectedVerse > BibleMidlet.verseCount) {
				selectedVerse = BibleMidlet.verseCount;
			}
			cursorY = verseY(selectedVerse);
			repaint();
		}else if (!midlet.scrollBar.isInTrack(px, py) && py > firstRowY && py < listBottom) {
			int tapped = verseIndexAt(px, py);
			// The press already selected the row under the finger, so a press and release on the
			// same row opens that verse.
			if (tapped == selectedVerse) {
				cursorY = verseY(selectedVerse);
				openSelectedVerse();
			}
		}
	}
	
	public void pointerDragged(int px, int py) {
		// Ignores movement unless a thumb drag began and the finger is inside the canvas.
		if (!dragging || py <= 0 || py >= canvasHeight) {
			return;
		}
		int offsetInPage = selectedVerse - (midlet.currentPage - 1) * versesPerPage;
		int newPage = midlet.scrollBar.pageAt(py);
		// Returns early while the thumb stays on the same page, so most drag events cause no
		// repaint.
		if (midlet.currentPage == newPage) {
			return;
		}
		midlet.currentPage = newPage;
		midlet.scrollBar.setPage(midlet.currentPage);
		selectedVerse = (midlet.currentPage - 1) * versesPerPage + offsetInPage;
		if (selectedVerse > BibleMidlet.verseCount) {
			selectedVerse = BibleMidlet.verseCount;
		}
		cursorY = verseY(selectedVerse);
		repaint();
	}


	/**
	 * reads the start of a verse from the bundled resources, cut to one line
	 */
	private String loadVerseText(int chapter, int verse) {
		try {
			int len = 0;
			boolean open = false;
			try {
				// Reads /bin/<chapter>.bin only when another chapter is cached or the cache was
				// dropped; a missing resource leaves the old data in place.
				if (loadedChapter != chapter || BibleMidlet.resourceData == null) {
					is = resourceClass.getResourceAsStream(new StringBuffer().append("/bin/")
					.append(chapter).append(".bin").toString());
					if (is != null) {
						try {
							BibleMidlet.resourceData = new byte[midlet.resourceSize];
							BibleMidlet.resourceLength = midlet.readResource(BibleMidlet.resourceData, is);
						} catch (Exception e) {
						} finally {
							try {
								is.close();
							} catch (Exception e) {}
						}
					}
				}
				loadedChapter = chapter;
				// Zero bytes read means there is nothing to scan.
				if (BibleMidlet.resourceLength == 0) {
					BibleMidlet.resourceData = null;
					return null;
				}
				if (BibleMidlet.resourceData == null) {
					BibleMidlet.resourceData = null;
					return null;
				}
				
				int lineBreaks = 0;
				int textWidth = 0;
				
				// Available line width is the canvas minus margin, scroll bar and the width of one
				// more character from charWidths.
				int width = (canvasWidth - midlet.outerMargin - midlet.scrollBarWidth) - BibleMidlet.charWidths[65];
				boolean inText = false;
				int part = 1;
				outer:
				while (part <= BibleMidlet.verseCounts[chapter - 1]) {
					for (int i = 0; i < BibleMidlet.resourceLength; i++) {
						// "<a" starts a verse entry
						if (!open && BibleMidlet.resourceData[i] == 60 && BibleMidlet.resourceData[i + 1] == 97) {
							open = true;
							continue;
						}
						// A newline inside an open entry closes it and counts it; lineBreaks is
						// not reset between parts, so counting carries on across them.
						if (BibleMidlet.resourceData[i] == 10 && open) {
							lineBreaks++;
							open = false;
						}
						// Skips everything until the entry whose count, lineBreaks + 1, equals the
						// requested verse.
						if (lineBreaks + 1 != verse || !open) {
							continue;
						}
						i += 3;
						inText = false;
						for (int textStart = i; textStart < BibleMidlet.resourceLength; textStart++) {
							// text begins after a closing '>' not preceded by 'r'
							if (BibleMidlet.resourceData[textStart - 2] != 114 && BibleMidlet.resourceData[textStart - 1] == 62) {
								inText = true;
							}
							if (BibleMidlet.resourceData[textStart] == 10) {
								break;
							}
							// Only bytes below 185 are copied, and each copied byte adds its width
							// from charWidths.
							if (inText && (BibleMidlet.resourceData[textStart] & 0xFF) < 185) {
								textBuffer[len++] = (char) (BibleMidlet.resourceData[textStart] & 0xFF);
								textWidth += BibleMidlet.charWidths[BibleMidlet.resourceData[textStart] & 0xFF];
							}
							// Once the text nearly fills the width it is cut off with three dots,
							// keeping the preview to one line.
							if (textWidth + 3 >= width) {
								textBuffer[len++] = '.';
								textBuffer[len++] = '.';
								textBuffer[len++] = '.';
								break;
							}
						}
						// Finding text ends both loops; otherwise scanning continues in the next
						// part.
						if (inText) {
							break outer;
						}
					}
					// large books are split into numbered parts
					if (!inText && BibleMidlet.verseCounts[chapter - 1] > 1 && part <= BibleMidlet.verseCounts[chapter - 1]) {
						is = resourceClass.getResourceAsStream(new StringBuffer()
						.append("/bin/").append(chapter).append("-").append(part).append(".bin").toString());
						if (is != null) {
							try {
								BibleMidlet.resourceData = new byte[midlet.resourceSize];
								BibleMidlet.resourceLength = midlet.readResource(BibleMidlet.resourceData, is);
							} catch (Exception e) {
							} finally {
								try {
									is.close();
								} catch (Exception e) {}
							}
						}
					}
					part++;
				}
				return new String(textBuffer, 0, len);
			} catch (Exception e) {
				e.printStackTrace();
				BibleMidlet.resourceData = null;
				return null;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			BibleMidlet.resourceData = null;

			// On any failure the preview is switched off in both the menu and the record store, so
			// a failing load is not retried.
			removeCommand(previewOffCommand);
			addCommand(previewOnCommand);
			savePreviewOff();
			return null;
		} catch (Exception e) {
			BibleMidlet.resourceData = null;

			removeCommand(previewOffCommand);
			addCommand(previewOnCommand);
			savePreviewOff();
			return null;
		}
	}

	/**
	 * reads the preview setting, stored as a record starting with 17
	 */
	private final boolean isPreviewEnabled() {
		// Looks for the first record whose first byte is 17; its second byte non-zero means on,
		// and a missing record or any exception means off.
		byte[] record = null;
		RecordStore store = null;
		boolean found = false;
		try {
			// Opening with true creates the store if it does not exist yet.
			store = RecordStore.openRecordStore(AppStrings.recordStoreName, true);
			for (int id = 1; id <= store.getNumRecords(); id++) {
				record = store.getRecord(id);
				if (record[0] == 17) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
			return record[1] != 0;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * stores the preview as switched off
	 */
	private final void savePreviewOff() {
		// Updates the field first, so the in-memory state changes even if storing fails.
		previewOn = false;
		RecordStore store = null;
		boolean found = false;
		try {
			byte[] record = {17, 0};
			store = RecordStore.openRecordStore(AppStrings.recordStoreName, true);
			// Overwrites the first record starting with 17, or adds one if none exists, so at most
			// one such record is written; storage errors are ignored.
			if (store.getNumRecords() != 0) {
				for (int id = 1; id <= store.getNumRecords(); id++) {
					if (store.getRecord(id)[0] == 17) {
						store.setRecord(id, record, 0, record.length);
						found = true;
						break;
					}
				}
				if (!found) {
					store.addRecord(record, 0, record.length);
				}
			} else {
				store.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
		} finally {
			// The store is closed in every case, including after an exception.
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * stores the preview as switched on
	 */
	private final void savePreviewOn() {
		// Same as savePreviewOff, but writes 1 as the second byte.
		previewOn = true;
		RecordStore store = null;
		boolean found = false;
		try {
			byte[] record = {17, 1};
			store = RecordStore.openRecordStore(AppStrings.recordStoreName, true);
			if (store.getNumRecords() != 0) {
				for (int id = 1; id <= store.getNumRecords(); id++) {
					if (store.getRecord(id)[0] == 17) {
						store.setRecord(id, record, 0, record.length);
						found = true;
						break;
					}
				}
				if (!found) {
					store.addRecord(record, 0, record.length);
				}
			} else {
				store.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception e) {}
		}
	}

}
