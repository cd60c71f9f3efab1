/*
 * Sends Exit from the main canvas and checks that the MIDlet's static instance is cleared.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit, from the main canvas. */
public class ExitTest extends MidletTestCase {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        command(midlet.exitCommand);
        assertNull(QuranReaderProArabicMK.instance);
    }
}
