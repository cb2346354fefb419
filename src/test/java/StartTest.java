/*
 * Starts the MIDlet and checks each start screen by painting it into a 240 by 320 image and
 * sampling pixel colours. The company screen is state 1, the logo animation state 0 is drawn
 * through SplashCanvas, and the title is state 2. "5" then moves to state 3 while the menu slides
 * in, until MAINMENU.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Start: the company screen, the logo animation, the title, and "5" on to the menu sliding in. */
public class StartTest extends Phone {
    /** Paints the current screen into an image of the phone's size and reads one pixel. */
    static int pixel(int x, int y) {
        Image img = Image.createImage(240, 320);
        screen.paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so results compare with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void logosThenTitleThenFiveSlidesTheMenuIn() {
        start();
        assertEquals("company screen", 1, GameScreen.state);
        assertEquals("lo.png", 0xc82828, pixel(120, 60));
        assertEquals("G.png", 0x28a0c8, pixel(120, 160));
        waitFor(() -> GameScreen.state == 0);
        // A frame is drawn and sampled at (5, 5) only after frameIndex passes 3.
        waitFor(() -> SplashCanvas.frameIndex > 3);
        Image img = Image.createImage(240, 320);
        SplashCanvas.drawFrame(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        assertEquals("/Log/bg.png", 0xe6e6d2, rgb[0] & 0xffffff);
        assertEquals("/Log/logo0.png to logo5.png", 6, SplashCanvas.logoFrames.length);
        assertNotNull(SplashCanvas.logoFrames[5]);
        assertNotNull(SplashCanvas.logoPartB);
        waitFor(() -> GameScreen.state == 2);
        assertEquals("title.png", 0x3c2878, pixel(120, 100));
        assertEquals("press.png", 0xe6c83c, pixel(120, 300));
        press('5');
        assertEquals(3, GameScreen.state);
        waitFor(() -> GameScreen.state == MAINMENU);
        assertEquals("the menu slid in to x 48", 48, field("menuX"));
    }
}
