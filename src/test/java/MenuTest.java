/*
 * Starts the game once for the class, so all tests share one MIDlet and GameScreen's static state,
 * and each relies on the one before leaving the main menu shown. They drive it with key presses
 * and read GameScreen's private fields through Phone.field.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main menu and the screens it opens; each test starts and ends on the menu. */
public class MenuTest extends Phone {
    @BeforeClass
    public static void toMenu() {
        startToMenu();
    }

    @Test
    public void upAndDownMoveTheHighlightWrappingRound() {
        // Goes to entry 1 first, so UP must wrap to 5 and "8" from 5 wraps back to 1; after the
        // pause menuItems marks entry 5 "true" and entry 1 "false".
        while (menuOption() != 1) {
            press('8');
        }
        press(UP);
        assertEquals(5, menuOption());
        pause(200);
        assertEquals("true", screen.menuItems[5][1]);
        assertEquals("false", screen.menuItems[1][1]);
        press('8');
        assertEquals(1, menuOption());
        press('2');
        assertEquals(5, menuOption());
        press(DOWN);
        assertEquals(1, menuOption());
    }

    @Test
    public void helpScrollsWithinItsTextAndFiveReturns() {
        choose(3);
        waitFor(() -> GameScreen.state == HELP);
        // Each scroll step moves helpScroll by 20 from 46: "8" then DOWN gives 46 - 40 = 6, and UP
        // gives 26. Forty steps down would reach 46 - 800, so ending above that shows scrolling
        // stops.
        assertEquals(46, field("helpScroll"));
        press('2');
        assertEquals("no scrolling above the top", 46, field("helpScroll"));
        press('8');
        press(DOWN);
        assertEquals(6, field("helpScroll"));
        press(UP);
        assertEquals(26, field("helpScroll"));
        for (int i = 0; i < 40; i++) {
            press('8');
        }
        int bottom = ((Integer) field("helpScroll")).intValue();
        assertTrue("stops at the end of the text", bottom > -40 * 20 + 46);
        press('5');
        waitFor(() -> GameScreen.state == MAINMENU);
    }

    @Test
    public void aboutFitsTheScreenSoItDoesNotScroll() {
        choose(4);
        waitFor(() -> GameScreen.state == ABOUT);
        pause(200);
        press('8');
        // About reuses helpScroll, which stays at 46 after "8".
        assertEquals(46, field("helpScroll"));
        press(FIRE);
        waitFor(() -> GameScreen.state == MAINMENU);
    }

    @Test
    public void moreGamesAsksTheHostToOpenThePortal() {
        final Vector urls = new Vector();
        // Collects the texts the emulator reports for the platform request; the test waits for one
        // and checks the menu stays shown.
        Message.addListener((level, title, text, e) -> urls.addElement(text));
        choose(2);
        waitFor(() -> urls.size() > 0);
        assertTrue(urls.elementAt(0).toString().endsWith("http://portal.example/go/more"));
        assertEquals(MAINMENU, GameScreen.state);
    }

    @Test
    public void hidingTheScreenPausesAndTheLeftSoftKeyResumes() {
        Display display = Display.getDisplay(midlet);
        display.setCurrent(new Form("call"));
        waitFor(() -> GameScreen.state == PAUSE);
        display.setCurrent(screen);
        pause(300);
        press('5');
        assertEquals(PAUSE, GameScreen.state);
        press(LEFT_SOFT);
        assertEquals(MAINMENU, GameScreen.state);
    }
}
