/*
 * Plays level 1 from a fresh start. Each hint is awaited, its text checked by prefix and read
 * through with "5". Between hints the keys take the man to the exact positions where the next hint
 * opens. The run ends when the exit returns to the picker with maxLevel 2.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Level 1 played as a new user would, with the keys its hints name: each hint comes up in
 * order, and bringing both to the exit unlocks level 2.
 */
public class TutorialTest extends Phone {
    static Player man, woman;

    /**
     * A hint is open while either dialog flag is set; hint reads the Typewriter of whichever is
     * active, trying dialogA first.
     */
    static boolean talking() {
        return ((Boolean) field("dialogAActive")).booleanValue() || ((Boolean) field("dialogBActive")).booleanValue();
    }

    /** Waits for a hint, checks its text, and reads through it holding "5". */
    static void hint(String start) {
        waitFor(TutorialTest::talking);
        Typewriter shown = (Typewriter) field(((Boolean) field("dialogAActive")).booleanValue() ? "dialogA" : "dialogB");
        assertTrue(shown.text, shown.text.startsWith(start));
        holdUntil('5', () -> !talking());
    }

    @Test
    public void everyHintComesUpInOrderAndTheExitUnlocksLevelTwo() {
        startToMenu();
        choose(1);
        waitFor(() -> GameScreen.state == LEVEL_SELECT);
        press('5');
        waitFor(() -> GameScreen.state == BEGIN);
        man = GameScreen.playerMale;
        woman = GameScreen.playerFemale;

        hint("在灾难和人祸交织的末日");
        assertEquals(0, woman.x);
        assertEquals(16, man.x);
        press('5');
        assertEquals("hand in hand", 29, man.state);

        // Using talking as the stop condition halts "6" exactly where the next hint fires, at x
        // 240 here.
        holdUntil('6', TutorialTest::talking);
        assertEquals(240, man.x);
        hint("洛特：我去把前面的箱子挪开");

        holdUntil('6', TutorialTest::talking);
        assertEquals(288, man.x);
        hint("男主角靠近箱子的时候按\"5\"键可以推动箱子");
        assertEquals("the hint lets go of her hand", 272, woman.x);
        // The box is the first entry of the sprites array; pushing it ends at y 192 and x 352.
        Prop box = ((Prop[]) field("sprites"))[0];
        holdUntil('5', () -> box.y == 192);
        assertEquals("pushed into the pit", 352, box.x);

        holdUntil('6', TutorialTest::talking);
        assertEquals(448, man.x);
        hint("按\"2\"键可以直接越过的障碍");
        holdUntil('2', TutorialTest::talking);
        assertEquals(464, man.x);
        assertEquals(175, man.y);
        hint("按\"1\"键可以召唤夏妮过来");

        // He climbs from x 480 to x 496 and y 143; the call then brings her to his x in state 57.
        holdUntil('6', () -> man.x == 480);
        holdUntil('2', () -> man.y == 143);
        waitFor(() -> man.state == 1);
        assertEquals(496, man.x);
        press('1');
        hint("夏妮：太高了。我爬不上去");
        assertEquals(496, woman.x);
        assertEquals(57, woman.state);

        playing();
        press('5');
        waitFor(() -> woman.state == 51 && man.state == 0);
        assertEquals("pulled up", 143, woman.y);
        assertEquals(512, man.x);

        press('5');
        assertEquals(29, man.state);
        holdUntil('6', () -> man.state == 13);
        // She stays at x 784 while he jumps. When called, she goes to x 800 and state 67, and "5"
        // catches her at his height, y 207.
        assertEquals("he jumps down, she stays at the edge", 784, woman.x);
        waitFor(() -> man.state == 1);
        press('1');
        hint("夏妮：太高了。我下不去");
        assertEquals(800, woman.x);
        assertEquals(67, woman.state);

        playing();
        press('5');
        waitFor(() -> woman.state == 51);
        assertEquals("caught", 207, woman.y);
        assertEquals(207, man.y);

        press('5');
        holdUntil('6', () -> GameScreen.state == LEVEL_SELECT);
        assertEquals(2, GameScreen.maxLevel);
    }
}
