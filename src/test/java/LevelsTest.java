/*
 * Plays levels 2 to 10 in one MIDlet run, with the tests run in name order so level02 to level10
 * follow each other. The class setup unlocks level 2 and steps the picker to it. Each test ends by
 * walking into the exit, which leaves the picker on the level the next test's begin checks.
 * Helpers press the game's keys to move the pair and read sprites, player states and positions
 * straight from GameScreen.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Levels 2 to 10 played in a row from the saved progress, each to its exit, with the keys a
 * player would use: each trap met on the way, each button doing what it drives, and the ending
 * after level 10.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest extends Phone {
    static Player man, woman;

    @BeforeClass
    public static void fromLevelTwo() throws Exception {
        startToMenu();
        unlock(2);
        choose(1);
        waitFor(() -> GameScreen.state == LEVEL_SELECT);
        press('6');
    }

    /**
     * Only asserts the picker's level, since the previous test's toExit already moved it there;
     * "5" starts the level, and the players are read once BEGIN is reached.
     */
    static void begin(int level) {
        waitFor(() -> GameScreen.state == LEVEL_SELECT);
        assertEquals(level, ((Number) field("level")).intValue());
        press('5');
        waitFor(() -> GameScreen.state == BEGIN);
        man = GameScreen.playerMale;
        woman = GameScreen.playerFemale;
        playing();
    }

    /**
     * Finds the first sprite of the kind in GameScreen's sprites array and fails the test if there
     * is none; the two-argument form also matches x, for the two kind 6 sprites of level 7.
     */
    static Prop sprite(int kind) {
        Prop[] all = (Prop[]) field("sprites");
        for (int i = 0; i < all.length; i++) {
            if (all[i].kind == kind) {
                return all[i];
            }
        }
        throw new AssertionError("no sprite of kind " + kind);
    }

    static Prop sprite(int kind, int x) {
        Prop[] all = (Prop[]) field("sprites");
        for (int i = 0; i < all.length; i++) {
            if (all[i].kind == kind && all[i].x == x) {
                return all[i];
            }
        }
        throw new AssertionError("no sprite of kind " + kind + " at x " + x);
    }

    /** True while a sprite of the kind is in play. */
    static boolean inPlay(int kind) {
        // Walks the linked spriteList from start through next, so levels 3 and 5 can show that a
        // button took a kind out of play.
        for (Sprite s = ((NodeList) field("spriteList")).start; s != null; s = s.next) {
            if (s.kind == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * After "5" she must reach state 51 at height y, and the method returns only once the man is
     * back in state 0.
     */
    static void pullUp(int y) {
        press('5');
        waitFor(() -> woman.state == 51);
        assertEquals("pulled up", y, woman.y);
        waitFor(() -> man.state == 0);
    }

    /**
     * Holds right until state 13, then waits for state 1 before the next key goes in.
     */
    static void jumpDown() {
        holdUntil('6', () -> man.state == 13);
        waitFor(() -> man.state == 1);
    }

    /**
     * One "5" press must leave him in state 28 or 29; letGo's second press ends in state 1.
     */
    static void grab() {
        press('5');
        assertTrue("hand in hand", man.state == 28 || man.state == 29);
    }

    static void letGo() {
        press('5');
        waitFor(() -> man.state == 1);
    }

    /**
     * Holds "2" only until y first changes, then requires a rise of exactly height: climb(16) from
     * y 191 must end at 175, since y falls as he goes up.
     */
    static void climb(int height) {
        int y = man.y;
        holdUntil('2', () -> man.y != y);
        assertEquals(y - height, man.y);
        waitFor(() -> man.state == 0 || man.state == 1);
    }

    /** Calls her and waits until she stands still or waits at a ledge. */
    static void call(int waiting) {
        // Waiting first for a state above 51 shows she has set off, so a call expecting 51 cannot
        // pass on the 51 she stood in before the call.
        press('1');
        waitFor(() -> woman.state > 51);
        waitFor(() -> woman.state == waiting);
        playing();
    }

    static void walkRight(int x) {
        holdUntil('6', () -> man.x >= x);
    }

    /** Waits until the moving spike is out of the way, then walks the pair past it. */
    static void passWhen(java.util.function.BooleanSupplier clear, int x) {
        // The clear condition is polled before "6" goes down, so the walk begins in the trap's
        // open phase; state 33 or 29 afterwards counts as alive.
        waitFor(clear);
        walkRight(x);
        assertTrue("passed alive", man.state == 33 || man.state == 29);
    }

    static void toExit(int next) {
        // Walking right until the game leaves BEGIN must land in the picker with maxLevel raised
        // to next, the level the following test begins.
        holdUntil('6', () -> GameScreen.state != BEGIN);
        assertEquals(LEVEL_SELECT, GameScreen.state);
        assertEquals(next, GameScreen.maxLevel);
    }

    @Test
    public void level02() {
        begin(2);
        Prop spike = sprite(7);
        grab();
        walkRight(128);
        assertEquals("button 4 sets the spikes moving", 1, spike.state);
        walkRight(160);
        // Passes only while the spike rises with y from 144 to 160, that is 176 less 32 and 16: y
        // 150 starts the walk, y 140 waits.
        passWhen(() -> spike.up && spike.y <= 176 - 16 && spike.y >= 176 - 32, 232);
        walkRight(272);
        letGo();
        climb(16);
        walkRight(320);
        call(51);
        assertEquals("she steps up alone", 175, woman.y);
        grab();
        toExit(3);
    }

    @Test
    public void level03() {
        begin(3);
        assertTrue("blinking spikes", inPlay(11));
        grab();
        walkRight(464);
        letGo();
        climb(32);
        call(57);
        assertEquals(480, woman.x);
        pullUp(159);
        grab();
        walkRight(880);
        waitFor(() -> ((Boolean) field("machineHinted")).booleanValue());
        assertTrue("button 13 removes the blinking spikes", !inPlay(11));
        letGo();
        climb(16);
        walkRight(928);
        call(51);
        grab();
        toExit(4);
    }

    @Test
    public void level04() {
        begin(4);
        Prop spike = sprite(15);
        grab();
        walkRight(176);
        letGo();
        climb(48);
        call(59);
        pullUp(143);
        grab();
        walkRight(320);
        assertEquals("button 12 sets the spikes moving", 1, spike.state);
        passWhen(() -> spike.up && spike.y <= 128 - 16 && spike.y >= 128 - 32, 392);
        toExit(5);
    }

    @Test
    public void level05() {
        begin(5);
        grab();
        walkRight(176);
        letGo();
        climb(64);
        call(61);
        pullUp(127);
        grab();
        assertTrue("blinking barriers", inPlay(16));
        walkRight(272);
        assertTrue("button 14 removes the barriers", !inPlay(16));
        toExit(6);
    }

    @Test
    public void level06() {
        begin(6);
        Prop rising = sprite(17), dropping = sprite(8);
        grab();
        walkRight(96);
        passWhen(() -> rising.up && rising.y <= 176 - 16 && rising.y >= 176 - 32, 168);
        walkRight(192);
        passWhen(() -> dropping.up && dropping.y <= 136 && dropping.y >= 120, 264);
        jumpDown();
        walkRight(352);
        call(51);
        assertEquals("she jumps 32 alone", 223, woman.y);
        grab();
        toExit(7);
    }

    @Test
    public void level07() {
        begin(7);
        Prop upper = sprite(6, 160), lower = sprite(6, 416);
        grab();
        walkRight(128);
        passWhen(() -> upper.y > 200 && upper.y < 260, 200);
        jumpDown();
        walkRight(352);
        call(51);
        assertEquals("she jumps 48 alone", 239, woman.y);
        grab();
        walkRight(384);
        passWhen(() -> lower.y > 240 && lower.y < 300, 456);
        toExit(8);
    }

    @Test
    public void level08() {
        begin(8);
        grab();
        jumpDown();
        walkRight(352);
        call(51);
        assertEquals("she steps 16 down alone", 207, woman.y);
        grab();
        toExit(9);
    }

    @Test
    public void level09() {
        begin(9);
        Prop box = sprite(3), bridge = sprite(9);
        grab();
        walkRight(64);
        // Holding "5" pushes the box until it rests at y 192 and x 128; the bridge is checked
        // after the exit, so walking over it set its state to 1.
        holdUntil('5', () -> box.y == 192);
        assertEquals("the box fills the gap", 128, box.x);
        call(51);
        grab();
        toExit(10);
        assertEquals("walked on, the bridge gives way", 1, bridge.state);
    }

    @Test
    public void level10() {
        begin(10);
        grab();
        walkRight(112);
        letGo();
        climb(64);
        call(61);
        pullUp(127);
        grab();
        jumpDown();
        call(67);
        press('5');
        waitFor(() -> woman.state == 51);
        assertEquals("caught", 191, woman.y);
        grab();
        // Level 10's exit leads to CREDITS instead of the picker, and the credits end on the main
        // menu.
        holdUntil('6', () -> GameScreen.state != BEGIN);
        assertEquals("the ending", CREDITS, GameScreen.state);
        waitFor(() -> GameScreen.state == MAINMENU);
    }
}
