import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The main canvas. It shows one of four views: the index of the 114 chapters, the results of the
 * last search (both as a paged list with the selector cursor), the reader of the open chapter and
 * the tafsir note of the focused verse. The MIDlet's menu commands are added here with the MIDlet
 * as their listener; the prompts, forms and alerts that this canvas opens come back to its own
 * commandAction.
 */
public class BibleMidlet extends Canvas implements CommandListener, Runnable {

    /** The chapters' names, chapter N at N - 1. */
    static final String chapterNames[] = { "Al-Fatihah", "Al-Baqarah", "Ali 'Imran", "An-Nisa", "Al-Ma'idah", "Al-An'am", "Al-A'raf", "Al-Anfal", "At-Tawbah", "Yunus", "Hud", "Yusuf", "Ar-Ra'd", "Ibrahim", "Al-Hijr", "An-Nahl", "Al-Isra", "Al-Kahf", "Maryam", "Taha", "Al-Anbya", "Al-Hajj", "Al-Mu'minun", "An-Nur", "Al-Furqan", "Ash-Shu'ara", "An-Naml", "Al-Qasas", "Al-'Ankabut", "Ar-Rum", "Luqman", "As-Sajdah", "Al-Ahzab", "Saba", "Fatir", "Ya-Sin", "As-Saffat", "Sad", "Az-Zumar", "Ghafir", "Fussilat", "Ash-Shuraa", "Az-Zukhruf", "Ad-Dukhan", "Al-Jathiyah", "Al-Ahqaf", "Muhammad", "Al-Fath", "Al-Hujurat", "Qaf", "Adh-Dhariyat", "At-Tur", "An-Najm", "Al-Qamar", "Ar-Rahman", "Al-Waqi'ah", "Al-Hadid", "Al-Mujadila", "Al-Hashr", "Al-Mumtahanah", "As-Saf", "Al-Jumu'ah", "Al-Munafiqun", "At-Taghabun", "At-Talaq", "At-Tahrim", "Al-Mulk", "Al-Qalam", "Al-Haqqah", "Al-Ma'arij", "Nuh", "Al-Jinn", "Al-Muzzammil", "Al-Muddaththir", "Al-Qiyamah", "Al-Insan", "Al-Mursalat", "An-Naba", "An-Nazi'at", "'Abasa", "At-Takwir", "Al-Infitar", "Al-Mutaffifin", "Al-Inshiqaq", "Al-Buruj", "At-Tariq", "Al-A'la", "Al-Ghashiyah", "Al-Fajr", "Al-Balad", "Ash-Shams", "Al-Layl", "Ad-Duhaa", "Ash-Sharh", "At-Tin", "Al-'Alaq", "Al-Qadr", "Al-Bayyinah", "Az-Zalzalah", "Al-'Adiyat", "Al-Qari'ah", "At-Takathur", "Al-'Asr", "Al-Humazah", "Al-Fil", "Quraysh", "Al-Ma'un", "Al-Kawthar", "Al-Kafirun", "An-Nasr", "Al-Masad", "Al-Ikhlas", "Al-Falaq", "An-Nas" };

    /** The number of verses of each chapter, chapter N at N - 1. */
    static final int verseCounts[] = { 7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6 };

    /** Record kinds: the first byte of each record in AppStrings.recordStoreName. */
    private static final int BOOKMARK_RECORD = 1;
    private static final int SEARCH_RECORD = 2;
    private static final int TRANSLATION_RECORD = 4;

    /** The MIDP font sizes from small to large, the steps of Zoom In and Zoom Out. */
    private static final int fontSizes[] = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

    /** The open chapter's /bin resource and its length; chapterNumber 0 is no chapter open. */
    static byte resourceData[];
    static int resourceLength;
    static int chapterNumber;
    /** The chapter that resourceData holds. */
    static int lastChapter;
    static int verseCount;
    /** The open chapter's /tafsir resource, and the wrapped lines of the reader. */
    static byte topicCache[];
    static Vector textCache;
    /** The rows of the last search's hits; resultPosition is the row last opened. */
    static Vector resultCache;
    static int resultPosition;
    static int resultTotal;
    static boolean tafsirVisible;
    static boolean duaVisible;
    static boolean bookmarkVisible;
    static boolean previewRequested;
    static boolean verseMode;
    static boolean wrapText;
    /** The widths of the characters 0..255 in the current font. */
    static int charWidths[];

    final Display display;
    private final QuranReaderProArabicMK midlet;
    Font font;
    Image selectorImage;
    final ScrollBar scrollBar;
    final int screenWidth;
    final int screenHeight;
    final int scrollBarWidth;
    int lineHeight;
    /** Where the reader's text starts, right of the verse numbers. */
    int outerMargin;
    /** Size of the buffer that a /bin or /tafsir resource is read into. */
    final int resourceSize;
    /** The prompt, form or list that this canvas has open over itself. */
    Displayable subScreen;
    SupplicationCanvas topicsScreen;
    int topicIndex;
    int verseRefs[];
    boolean needsRebuild;
    boolean optionsVisible;
    boolean openingVerse;
    boolean searchActive;
    boolean resultsVisible;
    boolean searchRunning;
    boolean readerOpen;
    /** True while the reader is the view, unless the tafsir shows over it. */
    boolean showVerses;
    int verseNumber;
    int verseFocus;

    /** Paging of the index and the results, shared with VerseListCanvas. */
    int currentPage;
    int pageTotal;
    int selectedIndex;
    int rowsPerPage;
    int topMargin;
    int cursorY;
    private boolean dragging;

    /** Reader and tafsir: the first line shown, and for each reader line verse << 2 | first << 1 | arabic. */
    int topLine;
    int lineInfo[];
    Vector tafsirLines;
    private int tafsirTop;
    /** The chapter and length of the tafsir that topicCache holds. */
    private int tafsirChapter;
    private int tafsirLength;

    /** Search options: 0 English, 1 Arabic; 0 any word, 1 all words, 2 exact; hits at most. */
    int searchLanguage;
    int searchType;
    int searchLimit;
    private boolean searchAll;
    private Vector searchTerms;
    private int resultRefs[];
    /** 0 English and Arabic, 1 English only, 2 Arabic only. */
    int translationMode;

    final Command okCommand;
    final Command gotoCommand;
    final Command cancelCommand;
    final Command yesCommand;
    final Command noCommand;

    public BibleMidlet(Display display, QuranReaderProArabicMK midlet) {
        this.display = display;
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        scrollBar = new ScrollBar(screenWidth, screenHeight);
        scrollBarWidth = scrollBar.getBarWidth();
        resourceSize = 180 * 1024;
        resourceData = null;
        resourceLength = 0;
        chapterNumber = 0;
        lastChapter = 0;
        verseCount = 0;
        topicCache = null;
        textCache = null;
        resultCache = null;
        resultPosition = 0;
        resultTotal = 0;
        tafsirVisible = false;
        duaVisible = false;
        bookmarkVisible = false;
        previewRequested = false;
        verseMode = false;
        wrapText = false;
        subScreen = null;
        topicsScreen = null;
        resultsVisible = false;
        searchRunning = false;
        readerOpen = false;
        showVerses = false;
        selectedIndex = 1;
        searchLanguage = 0;
        searchType = 0;
        searchLimit = 100;
        translationMode = 0;
        okCommand = new Command(AppStrings.okLabel, Command.OK, 1);
        gotoCommand = new Command(AppStrings.gotoLabel, Command.OK, 1);
        cancelCommand = new Command(AppStrings.cancelLabel, Command.CANCEL, 2);
        yesCommand = new Command(AppStrings.yesLabel, Command.OK, 1);
        noCommand = new Command(AppStrings.noLabel, Command.CANCEL, 2);
        try {
            selectorImage = Image.createImage(AppStrings.selectorImagePath);
        } catch(IOException exception) {
            exception.printStackTrace();
        }
        byte record[] = loadRecord(SEARCH_RECORD);
        if(record != null) {
            searchLanguage = record[1];
            searchType = record[2];
            searchLimit = record[3] & 0xff;
        }
        record = loadRecord(TRANSLATION_RECORD);
        if(record != null) translationMode = record[1];
        setFont(Font.SIZE_MEDIUM);
        // The MIDlet adds Index (BACK) and Exit; every other public command of it is added here,
        // with the MIDlet as the listener.
        addCommand(midlet.gotoVerseCommand);
        addCommand(midlet.saveBookmarkCommand);
        addCommand(midlet.findInChapterCommand);
        addCommand(midlet.backCommand);
        addCommand(midlet.indexCommand);
        addCommand(midlet.openSurahCommand);
        addCommand(midlet.gotoBookmarkCommand);
        addCommand(midlet.findInAllChaptersCommand);
        addCommand(midlet.showLastResultsCommand);
        addCommand(midlet.searchOptionsCommand);
        addCommand(midlet.gotoStartCommand);
        addCommand(midlet.gotoEndCommand);
        addCommand(midlet.jumpToChapterCommand);
        addCommand(midlet.zoomInCommand);
        addCommand(midlet.zoomOutCommand);
        addCommand(midlet.helpCommand);
        addCommand(midlet.readTafsirCommand);
        addCommand(midlet.quranicDuaCommand);
        addCommand(midlet.translationSettingsCommand);
        addCommand(midlet.aboutCommand);
        setCommandListener(midlet);
    }

    /**
     * Shows the index, or, once today is past AppStrings.expiryDate, only the expiry alert, whose
     * dismissal exits.
     */
    public void start() {
        if(System.currentTimeMillis() > AppStrings.expiryDate.getTime().getTime()) {
            Alert alert = new Alert(AppStrings.copyExpiredTitle, AppStrings.copyExpiredMessage, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setCommandListener(this);
            display.setCurrent(alert);
            return;
        }
        showIndex();
    }

    /** Shows an alert over this canvas for the given seconds, or until dismissed when 0. */
    public void showAlert(String text, String title, int seconds) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(seconds > 0 ? seconds * 1000 : Alert.FOREVER);
        display.setCurrent(alert, this);
    }

    /** Sets the font and everything measured by it: line height, rows, margins, wrapped text. */
    private void setFont(int size) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
        lineHeight = font.getHeight();
        charWidths = new int[256];
        for(int i = 0; i < 256; i++) charWidths[i] = font.charWidth((char) i);
        outerMargin = 6 + font.stringWidth("286.");
        topMargin = lineHeight + 1;
        // A leftover of lineHeight - 1 pixels or more still counts as a row, as in the list canvases.
        rowsPerPage = (screenHeight - topMargin) / lineHeight;
        if((screenHeight - topMargin) % lineHeight >= lineHeight - 1) rowsPerPage++;
        selectRow(selectedIndex);
        rewrap();
        if(tafsirVisible) readTafsir();
        repaint();
    }

    public void zoomIn() {
        zoom(1);
    }

    public void zoomOut() {
        zoom(-1);
    }

    private void zoom(int step) {
        for(int i = 0; i < fontSizes.length; i++) {
            if(fontSizes[i] == font.getSize() && i + step >= 0 && i + step < fontSizes.length) {
                setFont(fontSizes[i + step]);
                return;
            }
        }
    }

    // ---------------------------------------------------------------- resources and records

    /** Reads the stream into the buffer until its end or the buffer is full; returns the length. */
    public int readResource(byte buffer[], InputStream is) throws IOException {
        int length = 0;
        int read = 0;
        while(length < buffer.length && (read = is.read(buffer, length, buffer.length - length)) > 0) length += read;
        return length;
    }

    /** Reads the resource folder/number.bin into the buffer; -1 when there is no such resource. */
    private int loadResource(String folder, int number, byte buffer[]) {
        InputStream is = getClass().getResourceAsStream((new StringBuffer()).append(folder).append(number).append(".bin").toString());
        if(is == null) return -1;
        try {
            return readResource(buffer, is);
        } catch(IOException exception) {
            return -1;
        } finally {
            try {
                is.close();
            } catch(IOException exception) {}
        }
    }

    /**
     * The entries of a resource in the /bin line form, in order: the UTF-8 text after the tag of
     * each line that opens with "<a".
     */
    static Vector entries(byte data[], int length) {
        Vector entries = new Vector();
        int start = 0;
        while(start < length) {
            int end = start;
            while(end < length && data[end] != 10) end++;
            if(end - start > 1 && data[start] == 60 && data[start + 1] == 97) {
                int text = start;
                while(text < end && data[text] != 62) text++;
                try {
                    entries.addElement(new String(data, text + 1, end - text - 1, "UTF-8"));
                } catch(IOException exception) {
                    exception.printStackTrace();
                }
            }
            start = end + 1;
        }
        return entries;
    }

    /** The record whose first byte is kind, or null when the store has none. */
    static byte[] loadRecord(int kind) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(AppStrings.recordStoreName, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while(records.hasNextElement()) {
                byte record[] = records.nextRecord();
                if(record[0] == kind) return record;
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if(store != null) store.closeRecordStore();
            } catch(Exception exception) {}
        }
        return null;
    }

    /** Stores the record in place of the one of its kind, or adds it. */
    static void saveRecord(byte record[]) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(AppStrings.recordStoreName, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while(records.hasNextElement()) {
                int id = records.nextRecordId();
                if(store.getRecord(id)[0] == record[0]) {
                    store.setRecord(id, record, 0, record.length);
                    return;
                }
            }
            store.addRecord(record, 0, record.length);
        } catch(Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if(store != null) store.closeRecordStore();
            } catch(Exception exception) {}
        }
    }

    // ---------------------------------------------------------------- index and results

    /** The rows of the list view: the last search's hits or the 114 chapters. */
    private int rowCount() {
        return resultsVisible ? resultTotal : chapterNames.length;
    }

    private String rowText(int row) {
        if(!resultsVisible) return (new StringBuffer()).append(row).append(". ").append(chapterNames[row - 1]).toString();
        if(resultCache == null) {
            resultCache = new Vector();
            for(int i = 0; i < resultTotal; i++) {
                int chapter = resultRefs[i] >> 16;
                resultCache.addElement((new StringBuffer()).append(i + 1).append(". ").append(chapterNames[chapter - 1])
                        .append(" [").append(chapter).append(":").append(resultRefs[i] & 0xffff).append("]").toString());
            }
        }
        return (String) resultCache.elementAt(row - 1);
    }

    /** Selects a row of the list view, on its page. */
    private void selectRow(int row) {
        int count = rowCount();
        pageTotal = (count + rowsPerPage - 1) / rowsPerPage;
        if(pageTotal == 0) pageTotal = 1;
        if(row > count) row = count;
        if(row < 1) row = 1;
        selectedIndex = row;
        currentPage = (row - 1) / rowsPerPage + 1;
        cursorY = topMargin + (lineHeight >> 1) - 6 + lineHeight * ((row - 1) % rowsPerPage);
    }

    /** The row of the list's current page at y. */
    private int rowAt(int y) {
        return (currentPage - 1) * rowsPerPage + (y - topMargin) / lineHeight + 1;
    }

    /** The bottom of the rows drawn on the list's current page. */
    private int listBottom() {
        return topMargin + lineHeight * Math.min(rowsPerPage, rowCount() - (currentPage - 1) * rowsPerPage);
    }

    public void showIndex() {
        resultsVisible = false;
        showVerses = false;
        tafsirVisible = false;
        duaVisible = false;
        selectRow(1);
        display.setCurrent(this);
        repaint();
    }

    /** The last search's hits, at the row last opened. */
    public void showLastResults() {
        resultsVisible = true;
        showVerses = false;
        tafsirVisible = false;
        selectRow(resultPosition);
        display.setCurrent(this);
        repaint();
    }

    /** Opens the selected chapter of the index, or the verse of the selected search hit. */
    public void openSurah() {
        if(showVerses || tafsirVisible || rowCount() == 0) return;
        if(resultsVisible) {
            resultPosition = selectedIndex;
            openChapter(resultRefs[selectedIndex - 1] >> 16, resultRefs[selectedIndex - 1] & 0xffff);
        } else {
            openChapter(selectedIndex, 1);
        }
    }

    public void gotoStart() {
        if(tafsirVisible) return;
        if(showVerses) showVerse(1);
        else selectRow(1);
        repaint();
    }

    public void gotoEnd() {
        if(tafsirVisible) return;
        if(showVerses) showVerse(verseCounts[chapterNumber - 1]);
        else selectRow(rowCount());
        repaint();
    }

    // ---------------------------------------------------------------- reader

    private void openChapter(int chapter, int verse) {
        chapterNumber = chapter;
        verseNumber = verse;
        verseFocus = verse;
        resetReader();
        showVerseReader();
    }

    /** Loads chapterNumber for the reader; its text is wrapped again when next shown. */
    public void resetReader() {
        verseCount = verseCounts[chapterNumber - 1];
        readerOpen = true;
        textCache = null;
        loadChapter();
    }

    private void loadChapter() {
        resourceData = new byte[resourceSize];
        resourceLength = loadResource("/bin/", chapterNumber, resourceData);
        lastChapter = chapterNumber;
    }

    /** Shows the reader at verseFocus. */
    public void showVerseReader() {
        showVerses = true;
        resultsVisible = false;
        tafsirVisible = false;
        duaVisible = false;
        showVerse(verseFocus);
        display.setCurrent(this);
        repaint();
    }

    /** Focuses the verse and scrolls its first line to the top. */
    private void showVerse(int verse) {
        wrapVerses();
        verseFocus = verse;
        topLine = firstLine(verse);
    }

    /** Wraps the reader again, as the font or translation setting now says, at the focused verse. */
    private void rewrap() {
        textCache = null;
        if(showVerses) showVerse(verseFocus);
    }

    /** Wraps the open chapter into textCache, as the translation setting says, when it is null. */
    private void wrapVerses() {
        if(textCache != null) return;
        if(resourceData == null || lastChapter != chapterNumber) loadChapter();
        Vector verses = entries(resourceData, resourceLength);
        int width = screenWidth - scrollBarWidth - 2 - outerMargin;
        textCache = new Vector();
        lineInfo = new int[64];
        for(int v = 0; v < verses.size(); v++) {
            String verse = (String) verses.elementAt(v);
            int split = verse.indexOf("<br>");
            int first = textCache.size();
            if(translationMode != 1) wrap(verse.substring(0, split), width, textCache);
            int arabicEnd = textCache.size();
            if(translationMode != 2) wrap(verse.substring(split + 4), width, textCache);
            if(lineInfo.length < textCache.size()) {
                int grown[] = new int[textCache.size() * 2];
                System.arraycopy(lineInfo, 0, grown, 0, first);
                lineInfo = grown;
            }
            for(int i = first; i < textCache.size(); i++) lineInfo[i] = ((v + 1) << 2) | (i == first ? 2 : 0) | (i < arabicEnd ? 1 : 0);
        }
    }

    /** Adds the text to lines, broken at spaces (or inside a word too long) to fit the width. */
    private void wrap(String text, int width, Vector lines) {
        int length = text.length();
        int start = 0;
        while(start < length) {
            int end = text.indexOf(' ', start);
            if(end < 0) end = length;
            if(font.substringWidth(text, start, end - start) > width) {
                end = start + 1;
                while(end < length && font.substringWidth(text, start, end + 1 - start) <= width) end++;
            } else {
                while(end < length) {
                    int next = text.indexOf(' ', end + 1);
                    if(next < 0) next = length;
                    if(font.substringWidth(text, start, next - start) > width) break;
                    end = next;
                }
            }
            lines.addElement(text.substring(start, end));
            start = end;
            while(start < length && text.charAt(start) == ' ') start++;
        }
    }

    private int firstLine(int verse) {
        int line = 0;
        while(line < textCache.size() - 1 && lineInfo[line] >> 2 < verse) line++;
        return line;
    }

    private int lastLine(int verse) {
        int line = firstLine(verse);
        while(line < textCache.size() - 1 && lineInfo[line + 1] >> 2 == verse) line++;
        return line;
    }

    /**
     * DOWN scrolls a focused verse that runs below the screen, else focuses the next verse and
     * brings it up when it does not fit; UP does the same upwards.
     */
    private void moveFocus(boolean down) {
        if(down) {
            if(lastLine(verseFocus) >= topLine + rowsPerPage) topLine += rowsPerPage - 1;
            else if(verseFocus < verseCounts[chapterNumber - 1]) {
                verseFocus++;
                if(lastLine(verseFocus) >= topLine + rowsPerPage) topLine = firstLine(verseFocus);
            }
        } else {
            int first = firstLine(verseFocus);
            if(first < topLine) topLine = Math.max(first, topLine - rowsPerPage + 1);
            else if(verseFocus > 1) {
                verseFocus--;
                first = firstLine(verseFocus);
                if(first < topLine) topLine = Math.max(first, lastLine(verseFocus) - rowsPerPage + 1);
            }
        }
    }

    // ---------------------------------------------------------------- drawing

    protected void paint(Graphics g) {
        try {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setFont(font);
            if(searchRunning) {
                g.setColor(0);
                g.drawString(AppStrings.pleaseWait, 5, topMargin, Graphics.TOP | Graphics.LEFT);
                return;
            }
            String title = AppStrings.appName;
            if(showVerses || tafsirVisible) {
                StringBuffer buffer = (new StringBuffer()).append(chapterNumber).append(". ").append(chapterNames[chapterNumber - 1]);
                if(tafsirVisible) buffer.append(" [").append(chapterNumber).append(":").append(verseFocus).append("]");
                title = buffer.toString();
            }
            g.setColor(0x9910);
            g.drawString(title, (screenWidth - scrollBarWidth - font.stringWidth(title)) >> 1, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            if(tafsirVisible) drawLines(g, tafsirLines, tafsirTop);
            else if(showVerses) {
                wrapVerses();
                drawLines(g, textCache, topLine);
            } else {
                g.drawImage(selectorImage, 0, cursorY, Graphics.TOP | Graphics.LEFT);
                int first = (currentPage - 1) * rowsPerPage + 1;
                for(int row = first; row < first + rowsPerPage && row <= rowCount(); row++) {
                    g.drawString(rowText(row), 5, topMargin + (row - first) * lineHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
            scrollBar.setPageCount(pageCount());
            scrollBar.setPage(page());
            scrollBar.draw(g);
        } catch(OutOfMemoryError error) {
            textCache = null;
            showAlert("Not enough memory to perform action", "Not enough memory", 2);
        }
    }

    /** Draws a page of reader lines (numbered, Arabic on the right) or of tafsir lines. */
    private void drawLines(Graphics g, Vector lines, int top) {
        int right = screenWidth - scrollBarWidth - 2;
        for(int i = top; i < lines.size() && i < top + rowsPerPage; i++) {
            int y = topMargin + (i - top) * lineHeight;
            String line = (String) lines.elementAt(i);
            if(tafsirVisible) {
                g.drawString(line, 2, y, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            int verse = lineInfo[i] >> 2;
            g.setColor(verse == verseFocus ? 0x9910 : 0);
            if((lineInfo[i] & 2) != 0) g.drawString((new StringBuffer()).append(verse).append(".").toString(), 2, y, Graphics.TOP | Graphics.LEFT);
            if((lineInfo[i] & 1) != 0) g.drawString(line, right, y, Graphics.TOP | Graphics.RIGHT);
            else g.drawString(line, outerMargin, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // ---------------------------------------------------------------- keys and pointer

    /** Pages of the view, for the scroll bar. */
    private int pageCount() {
        if(tafsirVisible) return (tafsirLines.size() + rowsPerPage - 1) / rowsPerPage;
        if(showVerses) {
            wrapVerses();
            return (textCache.size() + rowsPerPage - 1) / rowsPerPage;
        }
        return pageTotal;
    }

    private int page() {
        if(tafsirVisible) return tafsirTop / rowsPerPage + 1;
        if(showVerses) return topLine / rowsPerPage + 1;
        return currentPage;
    }

    /** Moves the view to a page of the scroll bar; a list keeps the cursor's place on the page. */
    private void pageTo(int page) {
        if(tafsirVisible) tafsirTop = (page - 1) * rowsPerPage;
        else if(showVerses) {
            wrapVerses();
            topLine = (page - 1) * rowsPerPage;
            verseFocus = lineInfo[topLine] >> 2;
        } else selectRow((page - 1) * rowsPerPage + selectedIndex - (currentPage - 1) * rowsPerPage);
        repaint();
    }

    protected void keyPressed(int keyCode) {
        if(searchRunning) return;
        int action = getGameAction(keyCode);
        boolean fire = action == FIRE || keyCode == KEY_POUND || keyCode == KEY_STAR || keyCode == 10 || keyCode == 13;
        if(tafsirVisible) {
            if(fire) {
                showVerseReader();
                return;
            }
            if(action == UP && tafsirTop > 0) tafsirTop--;
            if(action == DOWN && tafsirTop + rowsPerPage < tafsirLines.size()) tafsirTop++;
        } else if(showVerses) {
            if(action == UP || action == DOWN) {
                wrapVerses();
                moveFocus(action == DOWN);
            }
        } else if(fire) {
            openSurah();
            return;
        } else if(rowCount() > 0 && action == UP) {
            // UP and DOWN wrap at either end of the list.
            selectRow(selectedIndex > 1 ? selectedIndex - 1 : rowCount());
        } else if(rowCount() > 0 && action == DOWN) {
            selectRow(selectedIndex < rowCount() ? selectedIndex + 1 : 1);
        }
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        int action = getGameAction(keyCode);
        if(action == UP || action == DOWN) keyPressed(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        if(scrollBar.isOnThumb(x, y) && pageCount() > 1) dragging = true;
        if(!showVerses && !tafsirVisible && !scrollBar.isInTrack(x, y) && y > topMargin && y < listBottom()) {
            selectRow(rowAt(y));
            repaint();
        }
    }

    protected void pointerReleased(int x, int y) {
        dragging = false;
        if(scrollBar.isInTrack(x, y)) {
            pageTo(scrollBar.pageAt(y));
        } else if(!showVerses && !tafsirVisible && y > topMargin && y < listBottom() && rowAt(y) == selectedIndex) {
            // A second tap on the selected row opens it.
            openSurah();
        }
    }

    protected void pointerDragged(int x, int y) {
        if(!dragging || y <= 0 || y >= screenHeight || scrollBar.pageAt(y) == page()) return;
        pageTo(scrollBar.pageAt(y));
    }

    // ---------------------------------------------------------------- prompts and their answers

    /** Opens a form of one text field over this canvas. */
    private void showPrompt(String title, String label, int constraints, Command ok) {
        Form form = new Form(title);
        form.append(new TextField(label, "", constraints == TextField.NUMERIC ? 3 : 64, constraints));
        showScreen(form, ok);
    }

    private void showScreen(Screen screen, Command ok) {
        screen.addCommand(ok);
        screen.addCommand(cancelCommand);
        screen.setCommandListener(this);
        subScreen = screen;
        display.setCurrent(screen);
    }

    /** Answers the prompts, forms and alerts that this canvas opens, told apart by their titles. */
    public void commandAction(Command command, Displayable displayable) {
        String title = displayable.getTitle();
        if(AppStrings.copyExpiredTitle.equals(title)) {
            try {
                QuranReaderProArabicMK.exitApp();
            } catch(MIDletStateChangeException exception) {}
            return;
        }
        subScreen = null;
        // Each answer ends on this canvas or on an alert over it.
        if(command == yesCommand) storeBookmark();
        if(command == cancelCommand || command == noCommand || command == yesCommand) {
            display.setCurrent(this);
        } else if(displayable instanceof List) {
            translationMode = ((List) displayable).getSelectedIndex();
            saveRecord(new byte[] { TRANSLATION_RECORD, (byte) translationMode });
            rewrap();
            display.setCurrent(this);
        } else if(AppStrings.searchOptionsTitle.equals(title)) {
            setSearchOptions((Form) displayable);
        } else {
            String text = ((TextField) ((Form) displayable).get(0)).getString().trim();
            if(AppStrings.gotoVerseTitle.equals(title)) {
                int verse = number(text);
                if(verse < 1 || verse > verseCounts[chapterNumber - 1]) {
                    showAlert(AppStrings.verseNotFound, AppStrings.invalidVerse, 2);
                } else {
                    verseFocus = verse;
                    showVerseReader();
                }
            } else if(AppStrings.jumpToChapterTitle.equals(title)) {
                int chapter = number(text);
                if(chapter < 1 || chapter > chapterNames.length) showAlert(AppStrings.chapterNotFound, AppStrings.invalidChapter, 2);
                else openChapter(chapter, 1);
            } else {
                startSearch(text);
            }
        }
        repaint();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch(NumberFormatException exception) {
            return -1;
        }
    }

    public void gotoVerse() {
        if(chapterNumber == 0) showAlert(AppStrings.selectChapterFirst, AppStrings.gotoVerseTitle, 2);
        else showPrompt(AppStrings.gotoVerseTitle, AppStrings.verseNumberPrompt, TextField.NUMERIC, gotoCommand);
    }

    public void jumpToChapter() {
        showPrompt(AppStrings.jumpToChapterTitle, AppStrings.chapterNumberPrompt, TextField.NUMERIC, gotoCommand);
    }

    public void showTranslationSettings() {
        List list = new List(AppStrings.translationSettingsTitle, Choice.EXCLUSIVE,
                new String[] { AppStrings.bothLanguagesOption, AppStrings.englishOnlyOption, AppStrings.arabicOnlyOption }, null);
        list.setSelectedIndex(translationMode, true);
        showScreen(list, okCommand);
    }

    public void showHelp() {
        showAlert(AppStrings.helpText, AppStrings.helpTitle, 0);
    }

    public void showAbout() {
        showAlert((new StringBuffer()).append("Version ").append(AppStrings.version).toString(), AppStrings.appNameArabic, 0);
    }

    // ---------------------------------------------------------------- bookmarks

    /** Stores the open chapter and focused verse, asking first when a bookmark is stored already. */
    public void saveBookmark() {
        if(chapterNumber == 0) {
            showAlert(AppStrings.selectChapterFirst, AppStrings.saveBookmarkLabel, 2);
        } else if(loadRecord(BOOKMARK_RECORD) == null) {
            storeBookmark();
        } else {
            Alert alert = new Alert(AppStrings.overwriteBookmarkTitle, AppStrings.overwriteBookmarkPrompt, null, AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(yesCommand);
            alert.addCommand(noCommand);
            alert.setCommandListener(this);
            subScreen = alert;
            display.setCurrent(alert);
        }
    }

    private void storeBookmark() {
        saveRecord(new byte[] { BOOKMARK_RECORD, (byte) chapterNumber, (byte) (verseFocus >> 8), (byte) verseFocus });
    }

    public void gotoBookmark() {
        byte record[] = loadRecord(BOOKMARK_RECORD);
        if(record == null) showAlert(AppStrings.noBookmark, AppStrings.gotoBookmarkLabel, 2);
        else openChapter(record[1], ((record[2] & 0xff) << 8) | (record[3] & 0xff));
    }

    // ---------------------------------------------------------------- search

    public void showSearchOptions() {
        Form form = new Form(AppStrings.searchOptionsTitle);
        ChoiceGroup language = new ChoiceGroup(AppStrings.searchLanguageLabel, Choice.EXCLUSIVE,
                new String[] { AppStrings.englishOption, AppStrings.arabicOption }, null);
        language.setSelectedIndex(searchLanguage, true);
        ChoiceGroup type = new ChoiceGroup(null, Choice.EXCLUSIVE,
                new String[] { AppStrings.anyWordOption, AppStrings.allWordsOption, AppStrings.exactWordOption }, null);
        type.setSelectedIndex(searchType, true);
        form.append(language);
        form.append(type);
        form.append(new TextField(AppStrings.searchLimitLabel, String.valueOf(searchLimit), 3, TextField.NUMERIC));
        showScreen(form, okCommand);
    }

    private void setSearchOptions(Form form) {
        int limit = number(((TextField) form.get(2)).getString());
        if(limit < 1 || limit > 250) {
            showAlert(AppStrings.searchLimitRange, AppStrings.invalidLimit, 2);
            return;
        }
        searchLimit = limit;
        searchLanguage = ((ChoiceGroup) form.get(0)).getSelectedIndex();
        searchType = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        saveRecord(new byte[] { SEARCH_RECORD, (byte) searchLanguage, (byte) searchType, (byte) searchLimit });
        display.setCurrent(this);
    }

    /** Asks for the words to find in the open chapter, or in all chapters. */
    public void search(boolean allChapters) {
        if(!allChapters && chapterNumber == 0) {
            showAlert(AppStrings.selectChapterFirst, AppStrings.findInChapterTitle, 2);
            return;
        }
        searchAll = allChapters;
        showPrompt(allChapters ? AppStrings.findInQuranTitle : AppStrings.findInChapterTitle, AppStrings.searchStringLabel, TextField.ANY, okCommand);
    }

    /** Starts the search off the event thread, unless a word is under 3 characters. */
    private void startSearch(String text) {
        Vector terms = new Vector();
        if(searchType == 2) terms.addElement(normalize(text));
        int start = 0;
        while(searchType != 2 && start < text.length()) {
            int end = text.indexOf(' ', start);
            if(end < 0) end = text.length();
            if(end > start) terms.addElement(normalize(text.substring(start, end)));
            start = end + 1;
        }
        for(int i = 0; i < terms.size(); i++) {
            if(((String) terms.elementAt(i)).length() < 3) terms.removeAllElements();
        }
        if(terms.size() == 0) {
            showAlert(AppStrings.searchTooShort, AppStrings.invalidSearch, 2);
            return;
        }
        searchTerms = terms;
        searchRunning = true;
        resultsVisible = true;
        showVerses = false;
        tafsirVisible = false;
        display.setCurrent(this);
        repaint();
        new Thread(this).start();
    }

    /** The search: reads /bin, the open chapter or all, and keeps up to searchLimit hits. */
    public void run() {
        int hits[] = new int[searchLimit];
        int total = 0;
        byte buffer[] = new byte[resourceSize];
        int last = searchAll ? chapterNames.length : chapterNumber;
        for(int chapter = searchAll ? 1 : chapterNumber; chapter <= last && total < searchLimit; chapter++) {
            Vector verses = entries(buffer, loadResource("/bin/", chapter, buffer));
            for(int v = 0; v < verses.size() && total < searchLimit; v++) {
                String verse = (String) verses.elementAt(v);
                int split = verse.indexOf("<br>");
                if(matches(normalize(searchLanguage == 1 ? verse.substring(0, split) : verse.substring(split + 4)))) {
                    hits[total++] = (chapter << 16) | (v + 1);
                }
            }
        }
        resultRefs = hits;
        resultTotal = total;
        resultCache = null;
        resultPosition = 0;
        searchRunning = false;
        showLastResults();
    }

    /**
     * English is matched without case; Arabic without its vowel signs and Quranic marks, and with
     * the wasla alef as alef.
     */
    private String normalize(String text) {
        if(searchLanguage == 0) return text.toLowerCase();
        StringBuffer buffer = new StringBuffer();
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if(c == 0x0671) buffer.append((char) 0x0627);
            else if(c != 0x0640 && c != 0x0670 && (c < 0x064b || c > 0x065f) && (c < 0x06d6 || c > 0x06ed)) buffer.append(c);
        }
        return buffer.toString();
    }

    /** Any word: one of the terms is in the text; all words: each is; exact: the phrase, as a whole word. */
    private boolean matches(String text) {
        for(int i = 0; i < searchTerms.size(); i++) {
            String term = (String) searchTerms.elementAt(i);
            boolean found = searchType == 2 ? wholeWordIn(text, term) : text.indexOf(term) >= 0;
            if(found && searchType == 0) return true;
            if(!found && searchType != 0) return false;
        }
        return searchType != 0;
    }

    private static boolean wholeWordIn(String text, String term) {
        for(int i = text.indexOf(term); i >= 0; i = text.indexOf(term, i + 1)) {
            int end = i + term.length();
            if((i == 0 || !isLetter(text.charAt(i - 1))) && (end == text.length() || !isLetter(text.charAt(end)))) return true;
        }
        return false;
    }

    private static boolean isLetter(char c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= 0x0621 && c <= 0x06ff;
    }

    // ---------------------------------------------------------------- tafsir and supplications

    /** Shows the tafsir note of the focused verse, read from /tafsir for the open chapter. */
    public void readTafsir() {
        if(chapterNumber == 0) {
            showAlert(AppStrings.selectChapterFirst, AppStrings.appName, 2);
            return;
        }
        if(topicCache == null || tafsirChapter != chapterNumber) {
            topicCache = new byte[resourceSize];
            tafsirLength = loadResource("/tafsir/", chapterNumber, topicCache);
            tafsirChapter = chapterNumber;
        }
        Vector notes = entries(topicCache, tafsirLength);
        if(verseFocus > notes.size()) {
            showAlert(AppStrings.chapterNotFound, AppStrings.invalidChapter, 2);
            return;
        }
        tafsirLines = new Vector();
        wrap((String) notes.elementAt(verseFocus - 1), screenWidth - scrollBarWidth - 4, tafsirLines);
        tafsirTop = 0;
        tafsirVisible = true;
        display.setCurrent(this);
        repaint();
    }

    /** Shows the supplication topics. */
    public void showDuas() {
        duaVisible = true;
        topicsScreen = new SupplicationCanvas(this);
        display.setCurrent(topicsScreen);
    }
}
