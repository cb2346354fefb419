/*
 * Implements update, draw and size for several sprite kinds, chosen by the integer kind set in
 * spawn. spawn sets each kind's starting state and builds any Animation it needs from images that
 * loadImages must already have put into ImageCache. update moves or toggles the sprite once per
 * frame, while draw clips to the sprite's screen cell and draws a cell of a shared sheet image, or
 * draws and ticks its animation. Positions are world coordinates; drawing subtracts
 * GameScreen.cameraX and cameraY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Concrete sprite implementation.
 * Handles boxes, stones, buttons, dings, fires, bridges.
 */
public final class Prop extends Sprite
{
    // State
    public boolean up = false;
    /**
     * Pixels below the top of the bobbing path: grows with y while moving down and shrinks while
     * moving up, staying between 0 and 80 in steps of 8.
     */
    public byte rise;
    /**
     * Update counter for the blinking kinds, cycling through 0 to 119.
     */
    private byte blink;
    /**
     * Updates spent in bridge state 1; the animation advances only after 100.
     */
    private int bridgeTicks;

    // Animation
    private Animation stoneAnim;
    private Animation fireAnim;
    private Animation bridgeAnim;

    // Images (static, shared)
    private static Image boxImage;
    private static Image dingImage;
    private static Image bridgeImage;
    private static Image buttonImage;

    /**
     * Initialize sprite as the given type.
     */
    public final void spawn(int spriteType, int sx, int sy, byte direction)
    {
        super.spawn(spriteType, sx, sy, direction);

        try
        {
            switch (kind)
            {
                case 4:  // button
                case 12:
                case 13:
                case 14:
                    state = 0;
                    break;

                case 6: // stone
                    // Images are added in this order, so stone1 becomes image 0 and stone2 image
                    // 1.
                    stoneAnim = new Animation("/ani/stone.bin");
                    stoneAnim.addImage(ImageCache.get("stone1"));
                    stoneAnim.addImage(ImageCache.get("stone2"));
                    stoneAnim.play(0);
                    // State 10 is the falling state update checks for.
                    state = 10;
                    break;

                case 7:  // ding
                case 15:
                    state = 0;
                    up = true;
                    // Starts at the lowest point, about to move up; kinds 7 and 15 begin in state
                    // 0, in which update leaves them still.
                    rise = 80;
                    break;

                case 8: // ding, image shifted left
                    // On a fresh object rise is 0 and up is false, so it first moves down.
                    state = 1;
                    break;

                case 9: // bridge
                    bridgeAnim = new Animation("/ani/bridge.bin");
                    bridgeAnim.addImage(bridgeImage);
                    break;

                case 10: // fire
                    fireAnim = new Animation("/ani/fire.bin");
                    fireAnim.addImage(ImageCache.get("fire"));
                    break;

                case 17: // ding, moving
                    state = 1;
                    up = true;
                    rise = 80;
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Load static sprite images (called once at startup)
     */
    public static final void loadImages()
    {
        // boxImage serves as the loaded flag, so later calls do nothing.
        if (boxImage == null)
        {
            try
            {
                ImageCache.load("box");
                boxImage = ImageCache.get("box");
                // stone1, stone2 and fire are not kept in fields; spawn fetches them from the
                // cache, so this must run before stones or fires spawn.
                ImageCache.load("stone1");
                ImageCache.load("stone2");
                ImageCache.load("ding");
                dingImage = ImageCache.get("ding");
                ImageCache.load("bridge");
                bridgeImage = ImageCache.get("bridge");
                ImageCache.load("fire");
                ImageCache.load("button");
                buttonImage = ImageCache.get("button");
                ImageCache.load("circle");
                ImageCache.load("gui");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update sprite logic each frame.
     */
    public final void update()
    {
        switch (kind)
        {
            case 3: // box
                switch (state)
                {
                    // States 1 and 2 each push the box 4 pixels once and drop back to 0; state 3
                    // keeps it falling 8 pixels per update.
                    case 1:
                        x -= 4;
                        state = 0;
                        break;
                    case 2:
                        x += 4;
                        state = 0;
                        break;
                    case 3:
                        y += 8;
                        break;
                }
                GameScreen.updateSprite(this);
                break;

            case 6: // stone
                if (state == 10)
                {
                    y += 12;
                    // Once past 30 pixels below the view it wraps to 300 above the camera, so
                    // stones keep falling through the view.
                    if (y >= GameScreen.cameraY + GameScreen.viewHeight + 30)
                    {
                        y = GameScreen.cameraY - 300;
                    }
                }
                break;

            case 7:  // ding
            case 15:
            case 17:
                // These kinds bob only in state 1, ten steps of 8 pixels each way. Example: from
                // rise 80 moving up, ten updates reach rise 0 and set up to false.
                if (state != 1) break;
                if (!up)
                {
                    rise += 8;
                    y += 8;
                    if (rise == 80)
                    {
                        up = true;
                        return;
                    }
                }
                else
                {
                    rise -= 8;
                    y -= 8;
                    if (rise == 0)
                    {
                        up = false;
                        return;
                    }
                }
                break;

            case 8: // ding, image shifted left
                // Same bobbing as kinds 7, 15 and 17.
                if (state != 1) break;
                if (!up)
                {
                    rise += 8;
                    y += 8;
                    if (rise == 80)
                    {
                        up = true;
                        return;
                    }
                }
                else
                {
                    rise -= 8;
                    y -= 8;
                    if (rise == 0)
                    {
                        up = false;
                        return;
                    }
                }
                break;

            case 9: // bridge
                if (state == 1)
                {
                    // The bridge is disabled as soon as state 1 starts; its animation waits more
                    // than 100 updates before advancing.
                    enabled = false;
                    bridgeTicks++;
                    if (bridgeTicks > 100)
                    {
                        bridgeAnim.tick();
                    }
                }
                break;

            case 10: // fire
                x += 8;
                // After passing the view's right edge the fire moves to 500 pixels left of the
                // camera and sweeps across again.
                if (x > GameScreen.cameraX + GameScreen.viewWidth)
                {
                    x = GameScreen.cameraX - 500;
                }
                break;

            case 11: // blinking ding
            case 16:
                blink++;
                // blink runs 1 to 119 then resets to 0; toggles fire at multiples of 12 including
                // that 0, so enabled and visible swap together every 12 updates.
                if (blink == 120)
                {
                    blink = 0;
                }
                if (blink % 12 == 0)
                {
                    enabled = (!enabled);
                    visible = (!visible);
                }
                break;
        }
    }

    /**
     * Draw the sprite.
     */
    public final void draw(Graphics g)
    {
        switch (kind)
        {
            case 3: // box
                // The 16x16 clip shows only the top-left cell of the sheet image.
                g.setClip(x - GameScreen.cameraX,
                         y - GameScreen.cameraY, 16, 16);
                g.drawImage(boxImage, x - GameScreen.cameraX, y - GameScreen.cameraY,
                           Graphics.TOP | Graphics.LEFT);
                break;

            case 6: // stone
                g.setClip(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
                // The animation ticks once per draw, not per update, so its speed follows the draw
                // rate.
                stoneAnim.draw(g, x - GameScreen.cameraX, y - GameScreen.cameraY);
                stoneAnim.tick();
                break;

            case 7:  // ding
            case 15:
            case 17:
                g.setClip(x - GameScreen.cameraX,
                         y - GameScreen.cameraY, 16, 16);
                g.drawImage(dingImage, x - GameScreen.cameraX, y - GameScreen.cameraY,
                           Graphics.TOP | Graphics.LEFT);
                break;

            case 8: // ding, image shifted left
                g.setClip(x - GameScreen.cameraX,
                         y - GameScreen.cameraY, 16, 16);
                // Shifting the image 16 pixels left under a 16-wide clip shows the sheet's second
                // cell.
                g.drawImage(dingImage, x - GameScreen.cameraX - 16,
                           y - GameScreen.cameraY,
                           Graphics.TOP | Graphics.LEFT);
                break;

            case 4:  // button
            case 12:
            case 13:
            case 14:
                switch (state)
                {
                    case 0:
                        g.setClip(x - GameScreen.cameraX,
                                 y - GameScreen.cameraY, 16, 17);
                        g.drawImage(buttonImage, x - GameScreen.cameraX,
                                   y - GameScreen.cameraY,
                                   Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setClip(x - GameScreen.cameraX,
                                 y - GameScreen.cameraY, 16, 17);
                        g.drawImage(buttonImage, x - GameScreen.cameraX - 16,
                                   y - GameScreen.cameraY,
                                   Graphics.TOP | Graphics.LEFT);
                        break;
                }
                break;

            case 9: // bridge
                switch (state)
                {
                    case 0:
                        // Drawn 2 pixels above the clip's top, so the image's top two rows are cut
                        // off.
                        g.setClip(x - GameScreen.cameraX,
                                 y - GameScreen.cameraY, 16, 16);
                        g.drawImage(bridgeImage, x - GameScreen.cameraX,
                                   y - 2 - GameScreen.cameraY,
                                   Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        g.setClip(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
                        bridgeAnim.draw(g, x - GameScreen.cameraX, y - GameScreen.cameraY);
                        // The sprite is released once isDone reports the end of the bridge
                        // animation's pass.
                        if (bridgeAnim.isDone())
                        {
                            GameScreen.releaseSprite(this);
                        }
                        break;
                }
                break;

            case 10: // fire
                g.setClip(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
                fireAnim.draw(g, x - GameScreen.cameraX, y - GameScreen.cameraY);
                fireAnim.tick();
                break;

            case 11: // blinking ding
            case 16:
                if (visible)
                {
                    g.setClip(x - GameScreen.cameraX,
                             y - GameScreen.cameraY, 16, 16);
                    // Drawn 8 pixels below the clip top, so only the image's top 8 rows show.
                    g.drawImage(dingImage, x - GameScreen.cameraX,
                               y - GameScreen.cameraY + 8,
                               Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
    }

    public final int getWidth()
    {
        switch (kind)
        {
            // Box and stone report 15 wide and fire 15 high, others 16; the Sprite overlap tests
            // use these sizes.
            case 3: return 15;  // box
            case 6: return 15;  // stone
            default: return 16;
        }
    }

    public final int getHeight()
    {
        switch (kind)
        {
            case 10: return 15; // fire
            default: return 16;
        }
    }

}
