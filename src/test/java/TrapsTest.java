/*
 * Unlocks all ten levels once. Each test then opens a level from the picker, provokes one way of
 * dying, and waits for the death states and the return to the main menu, so the next test's
 * choose(1) starts from the menu.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What kills in a level, each followed by its death animation and the main menu, and the
 * in-game menu that 继续游戏 resumes. All levels are unlocked from the saved progress.
 */
public class TrapsTest extends Phone {
    static Player man, woman;

    @BeforeClass
    public static void allLevels() throws Exception {
        startToMenu();
        unlock(10);
    }

    /**
     * Steps the picker with "6" or "4" one level at a time from whichever level it shows, until it
     * reaches the wanted one.
     */
    static void play(int level) {
        choose(1);
        waitFor(() -> GameScreen.state == LEVEL_SELECT);
        while (((Number) field("level")).intValue() != level) {
            press(((Number) field("level")).intValue() < level ? '6' : '4');
        }
        press('5');
        waitFor(() -> GameScreen.state == BEGIN);
        man = GameScreen.playerMale;
        woman = GameScreen.playerFemale;
        playing();
    }

    static void manDies() {
        // States 24 and 25 are what these tests take as the man dying.
        waitFor(() -> man.state == 24 || man.state == 25);
        waitFor(() -> GameScreen.state == MAINMENU);
    }

    @Test
    public void aSpikeKillsTheManWhoStandsUnderIt() {
        play(6);
        holdUntil('6', () -> man.x >= 128);
        manDies();
    }

    @Test
    public void theFireKillsInItsChannel() {
        play(8);
        holdUntil('4', () -> man.state == 12);
        waitFor(() -> man.state != 12);
        assertTrue("fell into the channel", man.y > 240);
        manDies();
    }

    @Test
    public void aDeadlyTileKills() {
        play(10);
        holdUntil('6', () -> man.state == 24 || man.state == 25);
        // x >> 4 gives the 16-pixel tile column: any x from 160 to 175 gives 10.
        assertEquals("the 0x40 tiles at x 160", 10, man.x >> 4);
        manDies();
    }

    @Test
    public void theBridgeGivesWayUnderTheManIntoTheDeadlyPit() {
        play(9);
        Prop box = LevelsTest.sprite(3);
        holdUntil('6', () -> man.x == 64);
        holdUntil('5', () -> box.y == 192);
        press('1');
        // Repeats the box push of level09, then calls her to x 96 so the man walks on alone; the
        // bridge at x 256 is looked up once he gets there.
        waitFor(() -> woman.state == 51 && woman.x == 96);
        playing();
        holdUntil('6', () -> man.x >= 256);
        Prop bridge = LevelsTest.sprite(9, 256);
        waitFor(() -> bridge.state == 1);
        waitFor(() -> man.state == 12 || man.state == 13);
        manDies();
    }

    @Test
    public void leftAloneTooLongSheDies() {
        play(3);
        holdUntil('6', () -> man.x >= 256);
        // The countdown starts at 100 and falls while he is away. Going back to x 32 or less must
        // reset it to 100, and a second absence lets it run out, ending in her state 76 or 77.
        waitFor(() -> screen.deathCountdown < 90);
        holdUntil('4', () -> man.x <= 32);
        assertEquals("back beside her, the countdown stops", 100, screen.deathCountdown);
        holdUntil('6', () -> man.x >= 256);
        waitFor(() -> woman.state == 76 || woman.state == 77);
        waitFor(() -> GameScreen.state == MAINMENU);
    }

    @Test
    public void theLeftSoftKeyOpensTheMenuAndContinueResumes() {
        play(2);
        holdUntil('6', () -> man.x >= 64);
        int x = man.x;
        press(LEFT_SOFT);
        assertEquals(MAINMENU, GameScreen.state);
        assertEquals("继续游戏 is chosen", 0, menuOption());
        press('5');
        assertEquals(BEGIN, GameScreen.state);
        assertEquals(x, man.x);
        press(LEFT_SOFT);
    }
}
