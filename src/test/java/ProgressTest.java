import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/**
 * Progress survives a restart: the highest unlocked level, saved on 退出游戏 in the record
 * store "3win", is what 开始游戏 offers the next time the game starts. The record stores are
 * files here, and the restarted game gets classes of its own, as a new VM on the phone would.
 */
public class ProgressTest extends Phone {
    /**
     * The restarted game's classes are not the test's, so it is reached only through reflection.
     */
    static Class game;
    static Canvas again;

    static int get(String name) throws Exception {
        // getField finds public fields only.
        return ((Number) game.getField(name).get(again)).intValue();
    }

    static void pressAgain(int key) throws Exception {
        game.getMethod("keyPressed", int.class).invoke(again, key);
        pause(120);
        game.getMethod("keyReleased", int.class).invoke(again, key);
        pause(120);
    }

    @Test
    public void theHighestUnlockedLevelIsKeptInTheRecordStore() throws Exception {
        // Set before either launch, so both runs use the same home directory.
        System.setProperty("user.home", new File("target/phone-home").getAbsolutePath());
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "Consort"});
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        try {
            // Cleared so that progress left by an earlier run cannot make the final check pass.
            RecordStore.deleteRecordStore("3win");
        } catch (Exception e) {
            // a first run has none
        }
        waitFor(() -> GameScreen.state == 2);
        press('5');
        waitFor(() -> GameScreen.state == MAINMENU);
        // Set directly; the exit screen then saves it.
        GameScreen.maxLevel = 4; // as if three levels were finished
        choose(5);
        waitFor(() -> GameScreen.state == EXITGAME);
        // The first left soft key goes to the portal screen, and the second leaves the MIDlet.
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);

        // Without the system class loader the restarted game gets fresh static fields, as a new VM
        // would.
        Headless.main(new String[] {"--rms", "file", "Consort"});
        MIDlet restarted = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(restarted).getCurrent() != null);
        again = (Canvas) Display.getDisplay(restarted).getCurrent();
        game = again.getClass();
        assertEquals("a new VM starts at level 1", 1, get("maxLevel"));
        // One deadline covers both waits below.
        long end = System.currentTimeMillis() + 20000;
        while (get("state") != 2 && System.currentTimeMillis() < end) {
            pause(20);
        }
        pressAgain('5');
        while (get("state") != MAINMENU && System.currentTimeMillis() < end) {
            pause(20);
        }
        // The menu starts on 开始游戏, so '5' opens the level select and loads the saved progress.
        pressAgain('5');
        pause(300);
        assertEquals(LEVEL_SELECT, get("state"));
        assertEquals("开始游戏 loads the saved progress", 4, get("maxLevel"));
    }
}
