/*
 * Seeds the record store with level 3 before choosing menu entry 1, then checks that the level
 * picker shows both arrows, clamps at 1 and at 3, and sets each arrow's animation flag on its key.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 开始游戏 loads the saved progress; 4/6 pick a level up to the highest unlocked, with the arrows. */
public class LevelSelectTest extends Phone {
    @Test
    public void leftAndRightStayBetweenOneAndTheHighestUnlocked() throws Exception {
        startToMenu();
        unlock(3);
        choose(1);
        waitFor(() -> GameScreen.state == LEVEL_SELECT);
        assertEquals("the saved progress", 3, GameScreen.maxLevel);
        assertEquals("left arrow", 0xfafafa, StartTest.pixel(80, 190));
        assertEquals("right arrow", 0xfafafa, StartTest.pixel(147, 190));

        press('4');
        assertEquals("not below 1", 1, ((Number) field("level")).intValue());
        press('6');
        assertTrue("the right arrow plays", ((Boolean) field("rightArrowPlaying")).booleanValue());
        // From 1, "6" and then RIGHT take the level to 3, so the last "6" tests the upper clamp;
        // each step waits for the previous arrow animation to end.
        waitFor(() -> !((Boolean) field("rightArrowPlaying")).booleanValue());
        press(RIGHT);
        press('6');
        assertEquals("not above the highest unlocked", 3, ((Number) field("level")).intValue());
        press(LEFT);
        assertTrue("the left arrow plays", ((Boolean) field("leftArrowPlaying")).booleanValue());
        assertEquals(2, ((Number) field("level")).intValue());
    }
}
