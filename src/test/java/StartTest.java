import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Start: the expiry check, before anything else opens. */
public class StartTest extends MidletTestCase {

    @Override
    public void openIndex() {
        // This test stays in front of the expiry check.
    }

    @Test
    public void expiredCopyShowsOnlyTheAlertAndItsDismissalExits() throws Exception {
        assertAlert(AppStrings.copyExpiredMessage, AppStrings.copyExpiredTitle);
        assertEquals(Alert.FOREVER, ((Alert) current()).getTimeout());
        answer(Alert.DISMISS_COMMAND);
        assertNull(QuranReaderProArabicMK.instance);
    }
}
