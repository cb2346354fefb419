/*
 * Drives the exit entry twice on an in-memory record store. First it checks that reaching the exit
 * screen wrote the highest unlocked level into record 1 of "3win", and that the right soft key
 * returns to the menu. Then the left soft key opens the portal screen, whose right soft key ends
 * the MIDlet.
 */
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** 退出游戏: saves progress, 否 goes back, 是 leads to the portal screen, whose soft keys quit. */
public class ExitTest extends Phone {
    @Test
    public void exitSavesAndNoReturnsAndYesQuitsThroughThePortalScreen() throws Exception {
        startToMenu();
        choose(5);
        waitFor(() -> GameScreen.state == EXITGAME);
        RecordStore rs = RecordStore.openRecordStore("3win", false);
        assertEquals(GameScreen.maxLevel, rs.getRecord(1)[0]);
        rs.closeRecordStore();

        press(RIGHT_SOFT);
        assertEquals(MAINMENU, GameScreen.state);

        choose(5);
        waitFor(() -> GameScreen.state == EXITGAME);
        press(LEFT_SOFT);
        assertEquals(EXIT_MOREGAME, GameScreen.state);
        press(RIGHT_SOFT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        rs = RecordStore.openRecordStore("other", false);
        // The record just below the next free ID is read as two ints; the first is skipped and
        // only the second is checked.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(rs.getNextRecordID() - 1)));
        in.readInt();
        assertEquals("the setting slot is recorded", 0, in.readInt());
    }
}
