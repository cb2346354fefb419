import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real Consort MIDlet in MicroEmulator's Headless launcher, in this
 * JVM, and plays it with the phone's key codes. Surefire gives every test
 * class a JVM of its own, since the game keeps its state in static fields.
 */
public abstract class Phone {
    /**
     * Arrows, fire and soft keys use negative codes. Digits are passed as characters, '5' being
     * 53, as the MIDP number keys are.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * These must match GameScreen's state numbers.
     */
    static final int MAINMENU = 4, HELP = 8, ABOUT = 9, PROGRESSBAR = 11, BEGIN = 12, LEVEL_SELECT = 15,
            CREDITS = 16, EXITGAME = 22, EXIT_MOREGAME = 23, PAUSE = 24;

    static MIDlet midlet;
    static GameScreen screen;

    /** Starts the MIDlet as the phone does and waits for its first screen. */
    static void start() {
        // The system class loader makes the game's classes the ones this test sees, so their
        // static fields read directly. Memory record stores start empty in each JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Consort"});
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
    }

    /** Starts the MIDlet and goes on past the logos and the title to the main menu. */
    static void startToMenu() {
        start();
        // State 2 is the title, where '5' leads on.
        waitFor(() -> GameScreen.state == 2);
        press('5');
        waitFor(() -> GameScreen.state == MAINMENU);
    }

    /** Saves progress up to the level, as the game's record store holds it. */
    static void unlock(int level) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("3win", true);
        // In a fresh store this becomes record 1, and the game keeps progress in its first byte.
        rs.addRecord(new byte[] {(byte) level}, 0, 1);
        rs.closeRecordStore();
    }

    /** Waits until the level is in play, past its start. */
    static void playing() {
        waitFor(() -> GameScreen.cameraMode == 1);
        pause(200);
    }

    /** Presses and releases a key, then lets the game take it. */
    static void press(int key) {
        // The pauses give the game thread time to see the key go down and then up as separate
        // events.
        screen.keyPressed(key);
        pause(120);
        screen.keyReleased(key);
        pause(120);
    }

    /** Holds a key down until the condition holds. */
    static void holdUntil(int key, BooleanSupplier done) {
        screen.keyPressed(key);
        try {
            // Released even if the wait times out, so no key stays held into the next step.
            waitFor(done);
        } finally {
            screen.keyReleased(key);
        }
        pause(200);
    }

    /** Chooses the main menu entry with the given index (1 start ... 5 exit) from the first entry. */
    static void choose(int option) {
        // Only moves down, relying on the wrap from 5 back to 1.
        while (menuOption() != option) {
            press('8');
        }
        press('5');
    }

    static int menuOption() {
        return ((Number) field("menuOption")).intValue();
    }

    static Object field(String name) {
        try {
            // Reads private fields of the screen by reflection; a wrong name fails the test.
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier done) {
        // Waits at most twenty seconds, polling every 20 ms. A timeout failure names the game
        // state.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out in state " + GameScreen.state, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
