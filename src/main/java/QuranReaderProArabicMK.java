/*
 * Runs the MIDP lifecycle for the reader and sends every menu command to the main screen. The
 * constructor records the single instance in a static field, builds one BibleMidlet screen,
 * attaches two commands to it and registers itself as that screen's listener. startApp then shows
 * that screen and starts it. commandAction compares the incoming Command by reference against the
 * final command fields and calls the matching BibleMidlet method. Exit runs through the static
 * exitApp, which relies on the instance recorded by the constructor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet entry point for the Quran Reader Pro.
 */
public class QuranReaderProArabicMK extends MIDlet implements CommandListener {
    
    /**
     * Set by the constructor and read only by exitApp. exitApp sets it back to null, so exitApp
     * can run successfully only once per launch.
     */
    static QuranReaderProArabicMK instance;
        public Display display;
    public BibleMidlet mainScreen;
    
    /**
     * commandAction matches commands by identity. A screen must add these exact objects, because a
     * new Command with the same label would be ignored. Within a type, lower priority numbers are
     * placed first by the device, and BACK and HELP types let the device choose where those
     * commands go.
     */
    public final Command gotoVerseCommand = new Command("Goto Verse", Command.SCREEN, 1);
    public final Command saveBookmarkCommand = new Command("Save Bookmark", Command.SCREEN, 2);
    public final Command findInChapterCommand = new Command("Find in Chapter...", Command.SCREEN, 3);
    /**
     * Routed to the same showLastResults call as showLastResultsCommand.
     */
    public final Command backCommand = new Command("Back", Command.BACK, 4);
    public final Command indexCommand = new Command("Index", Command.SCREEN, 5);
    /**
     * Same label and priority as indexCommand but of BACK type, so the device can map it to its
     * back key. Both open the index.
     */
    public final Command indexBackCommand = new Command("Index", Command.BACK, 5);
    public final Command openSurahCommand = new Command("Open Surah", Command.SCREEN, 6);
    public final Command gotoBookmarkCommand = new Command("Goto Bookmark", Command.SCREEN, 7);
    public final Command findInAllChaptersCommand = new Command("Find in All Chapters", Command.SCREEN, 8);
    public final Command showLastResultsCommand = new Command("Show Last Results", Command.SCREEN, 9);
    public final Command searchOptionsCommand= new Command("Search Options..", Command.SCREEN, 10);
    public final Command gotoStartCommand = new Command("Goto Start", Command.SCREEN, 11);
    public final Command gotoEndCommand= new Command("Goto End", Command.SCREEN, 12);
    public final Command jumpToChapterCommand = new Command("Jump to Chapter", Command.SCREEN, 13);
    public final Command zoomInCommand = new Command("Zoom In", Command.SCREEN, 14);
    public final Command zoomOutCommand = new Command("Zoom Out", Command.SCREEN, 15);
    public final Command helpCommand = new Command("Help", Command.HELP, 17);
    public final Command readTafsirCommand = new Command("Read Tafsir", Command.SCREEN, 20);
    public final Command quranicDuaCommand = new Command("Quranic Dua's", Command.SCREEN, 21);
    public final Command translationSettingsCommand = new Command("Translation Settings", Command.SCREEN, 22);
    public final Command aboutCommand = new Command("About", Command.HELP, 30);
    public final Command exitCommand = new Command("Exit", Command.SCREEN, 99);
        
    /**
     * mainScreen is cleared before it is built. If BibleMidlet's constructor throws, the field
     * stays null, the exception is only printed, and commandAction's null check then ignores every
     * command except Exit.
     */
    public QuranReaderProArabicMK() {
        try { instance = this;
        mainScreen = null;
        createMainScreen();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Only indexBackCommand and exitCommand are attached here. Every other command field reaches
     * commandAction only if some screen adds it and names this object as its listener.
     */
    private final void createMainScreen() {
        display = Display.getDisplay(this);
        mainScreen = new BibleMidlet(display, this);
        mainScreen.addCommand(indexBackCommand);
        mainScreen.addCommand(exitCommand);
        mainScreen.setCommandListener(this);
    }
    
    /**
     * MIDP calls startApp on first launch and again after each resume from pause, so both the
     * setCurrent and the start call repeat on every resume.
     */
    public final void startApp() {
        try {
            display.setCurrent(mainScreen);
            mainScreen.start();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Nothing is released on pause, so the screen and all its state stay in memory while the
     * application is paused.
     */
    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {}

    /**
     * Exit is checked before the mainScreen null test, so the application can always quit, even
     * when building the screen failed.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command == exitCommand) {
            try {
                exitApp();
                return;
            } catch(MIDletStateChangeException midletstatechangeexception) {
                // The exception is swallowed. destroyApp in this class never throws it, so this
                // path is not reached.
                return;
            }
        }
                if(mainScreen != null) {
            if(command == indexBackCommand) {
                mainScreen.showIndex();
                        } 
            else if(command == indexCommand) {
                mainScreen.showIndex();
                        } 
            else if(command == gotoStartCommand) {
            mainScreen.gotoStart();
            } 
            else if(command == gotoEndCommand) {
            mainScreen.gotoEnd();
            } 
            else if(command == gotoBookmarkCommand) {
                mainScreen.gotoBookmark();
            } 
            else if(command == saveBookmarkCommand) {
                mainScreen.saveBookmark();
            } 
            else if(command == aboutCommand) {
                mainScreen.showAbout();
            } 
            else if(command == gotoVerseCommand) {
                mainScreen.gotoVerse();
            } 
            else if(command == findInChapterCommand) {
            mainScreen.search(false);
            } 
            else if(command == findInAllChaptersCommand) {
            mainScreen.search(true);
            } 
            else if(command == showLastResultsCommand) {
            mainScreen.showLastResults();
            } 
            else if(command == backCommand) {
            mainScreen.showLastResults();
            } 
            else if(command == jumpToChapterCommand) {
            mainScreen.jumpToChapter();

            } 
            else if(command == zoomInCommand) {
            mainScreen.zoomIn();
            } 
            else if(command == zoomOutCommand) {
            mainScreen.zoomOut();
            } 
            else if(command == readTafsirCommand) {
            mainScreen.readTafsir();
            } 
            else if(command == translationSettingsCommand) {
            mainScreen.showTranslationSettings();
            } 
            else if(command == searchOptionsCommand) {
            mainScreen.showSearchOptions();
            } 
            else if(command == helpCommand) {
            mainScreen.showHelp();
            } 
            else if(command ==openSurahCommand) {
            mainScreen.openSurah();
            } 
            else if(command == quranicDuaCommand) {
                mainScreen.showDuas();
            }
                }
    }

    /**
     * A static method, so any screen can quit the application without holding a reference to the
     * MIDlet. destroyApp does no cleanup here, and notifyDestroyed tells the application manager
     * that the MIDlet has finished. Clearing instance afterwards means a second call would fail on
     * the null reference.
     */
    public static void exitApp() throws MIDletStateChangeException {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
        
}
