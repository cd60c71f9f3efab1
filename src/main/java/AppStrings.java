/*
 * Holds the application's user-facing text, resource paths and record store name as static fields,
 * plus one computed value. All fields except padding and expiryDate are final Strings, so any
 * class can read them directly without creating an instance. expiryDate is the only field that
 * runs code: the static initializer builds it once, when the class is first used, and fixes it to
 * midnight on a set day.
 */
import java.util.Calendar;

/**
 * Application constants and strings for the Quran Reader Pro.
 */
public class AppStrings {
    
    public static final String version = "4.33";
    
    public static final String swearTitle = "Swear by Allah (SWT)";
    
    public static final String oathText = "I swear by Allah (SWT) that this software is the original copy either bought by myself legally or given to me by a Nimbus team member and have not obtained it by any means of piracy/cracks/serials/hacks/file transfer. This software is only for my device and I will not distribute the software to anyone.";
    
    /**
     * Record store names in MIDP are case-sensitive and limited to 32 characters, so any new name
     * must keep within that limit, and changing this one means a store saved under the old name is
     * no longer opened by it.
     */
    public static final String recordStoreName = "MKAPQRS_record";
    
    public static final String helpTitle = "Help";
    
    /**
     * Line breaks are written as \n escapes, each heading is underlined with a row of dashes, and
     * sections are separated by blank lines. Editing the text means keeping those escapes so the
     * layout survives.
     */
    public static final String helpText = "How to Search\n----------\nYou can either search in Arabic or English. English is set by default, which can be changed from the 'Search Options' menu item and Arabic can be selected instead. The number of search results to return can be changed this way too. Select 'Find in all chapters' or 'Find in chapter' and enter a word. If find 'Any word' has been selected in the search options, all verses that contain any one of the words you search for will be returned. 'All words' and 'Exact word' can be selected as the search type too from 'Search options'.\n\n\nHow to contact us\n----------\nPlease read the 'About us' section for more details.\n\n\nHow to report a bug\n----------\nPlease write to mobile@nimbus.example with full details of the problem, how to reproduce it and the version and translation you're using.";
    
    public static final String tellFriendTitle = "Tell a Friend about Quran Reader";
    
    public static final String mobileNumberLabel = "Mobile Number:";
    
    public static final String tellFriendHint = "Enter a mobile phone number, e.g: 0044700000000, to tell them about this product";
    
    public static final String findInChapterTitle = "Find in Chapter...";
    
    public static final String findInQuranTitle = "Find in Quran...";
    
    public static final String searchStringLabel = "Search String:";
    
    public static final String jumpToChapterTitle = "Jump to chapter";
    
    public static final String chapterNumberPrompt = "Enter chapter number:";
    
    public static final String appName = "Quran Reader Pro";
    
    public static final String appNameArabic = "Quran Reader Pro [AR]";
    
    public static final String gotoVerseTitle = "Goto verse";
    
    public static final String verseNumberPrompt = "Enter verse number:";
    
    public static final String selectChapterFirst = "Please select a chapter first";
    
    public static final String verseNotFound = "Verse number not found";
    
    public static final String invalidVerse = "Invalid verse";
    
    public static final String chapterNotFound = "Chapter not found";
    
    public static final String invalidChapter = "Invalid chapter";
    
    /**
     * The character count appears only as words in this message. No numeric constant in this class
     * is tied to it, so changing the rule means editing this text by hand.
     */
    public static final String searchTooShort = "A search word cannot contain less than 3 characters";
    
    public static final String invalidSearch = "Invalid search";
    
    /**
     * Like searchTooShort, the bounds here are plain wording and are not linked to any value in
     * this class.
     */
    public static final String searchLimitRange = "Search limit can only be between 1 and 250";
    
    public static final String invalidLimit = "Invalid limit";
    
    public static final String invalidPhoneMessage = "Please enter a valid phone number";
    
    public static final String invalidNumber = "Invalid number";
    
    public static final String tellFriendSuccess = "You can now read the Quran on your mobile phone! Download 'Quran Reader for mobiles' from www.nimbus.example/buy";
    
    public static final String pleaseWait = "Please wait...";
    
    public static final String sendingMessage = "Sending your friend a standard Text message... please wait...";
    
    public static final String blankText = "";
    
    public static final String blankText2 = "";
    
    public static final String blankText3 = "";
    
    public static final String overwriteBookmarkPrompt = "Overwrite existing bookmark?";
    
    public static final String selectLabel = "Select";
    
    public static final String overwriteBookmarkTitle = "Overwrite Bookmark";
    
    public static final String translationSettingsTitle = "Translation Settings";
    
    public static final String bothLanguagesOption = "English & Arabic";
    
    public static final String englishOnlyOption = "English Only";
    
    public static final String arabicOnlyOption = "Arabic Only";
    
    public static final String englishOption = "English";
    
    public static final String arabicOption = "Arabic";
    
    public static final String searchLanguageLabel = "Search Language";
    
    public static final String searchOptionsTitle = "Search Options";
    
    public static final String anyWordOption = "Any word";
    
    public static final String allWordsOption = "All words";
    
    public static final String exactWordOption = "Exact word/phrase";
    
    public static final String searchLimitLabel = "Search limit:";
    
    public static final String okLabel = "Ok";
    
    public static final String yesLabel = "Yes";
    
    public static final String noLabel = "No";
    
    public static final String gotoLabel = "Goto";
    
    public static final String backLabel = "Back";
    
    public static final String cancelLabel = "Cancel";
    
    public static final String copyExpiredTitle = "Copy has expired";
    
    public static final String copyExpiredMessage = "Your copy has expired. Please get a FREE update from www.nimbus.example using your login details";
    
    /**
     * Each path starts with a slash, the form MIDP resource loading uses for a file at the root of
     * the application JAR.
     */
    public static final String selectorImagePath = "/images/selector.png";
    
    public static final String bismImagePath = "/images/bism.png";
    
    public static final String titleImagePath = "/images/title.png";
    
    public static final String gotoBookmarkLabel = "Goto Bookmark";
    
    public static final String saveBookmarkLabel = "Save Bookmark";
    
    public static final String noBookmark = "No bookmark has been saved";
    
    /**
     * Unlike the constants around it, this field is not final, so any code can reassign it for
     * every reader at once.
     */
    public static String padding = "          ";
    
/**
 * A single shared Calendar object. Calendar is mutable, so a set call made on it anywhere changes
 * the value that every other reader sees.
 */
public static Calendar expiryDate;
    
    static {
        // getInstance starts from the current moment in the default time zone. Any field not
        // overwritten below would keep part of "now", which is why every time-of-day field is set
        // explicitly.
        expiryDate = Calendar.getInstance();
        // Calendar months count from zero, so the MONTH value is one less than the month's usual
        // number.
        expiryDate.set(Calendar.MONTH, 1);
        expiryDate.set(Calendar.DAY_OF_MONTH, 4);
        // The order of these set calls does not matter: Calendar only recomputes its time from the
        // fields when it is next read, after all of them have been set.
        expiryDate.set(Calendar.YEAR, 2008);
        // Zeroing the hour, minute, second and millisecond gives an exact midnight in the device's
        // time zone. Without this, before and after comparisons would shift with the moment the
        // class happened to load.
        expiryDate.set(Calendar.HOUR_OF_DAY, 0);
        expiryDate.set(Calendar.MINUTE, 0);
        expiryDate.set(Calendar.SECOND, 0);
        expiryDate.set(Calendar.MILLISECOND, 0);
    }
        }
