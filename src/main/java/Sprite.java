import javax.microedition.lcdui.Graphics;

/**
 * Dynamic interactive object.
 */
public abstract class Sprite
{
    // Position & identity
    public int kind;
    public int x;
    public int y;
    public int facing;

    // Linked sprites
    public Sprite next;
    public Sprite prev;

    // State
    public byte state;
    public boolean enabled;
    public boolean visible;

    // Extra data
    public int move;

    /** Initialize this sprite as the given type */
    public void spawn(int spriteType, int startX, int startY, byte direction)
    {
        // state, move, next and prev are left as they were, so a reused sprite keeps them.
        kind = spriteType;
        x = startX;
        y = startY;
        facing = direction;
        enabled = true;
        visible = true;
    }

    /** Called each frame */
    public void update()
    {
        // Default: no-op
    }

    /** Called to draw */
    public void draw(Graphics g)
    {
        // Default: no-op
    }

    /** True for sprite types 1 and 2, the man and the woman */
    public final boolean isPlayer()
    {
        return kind >= 1 && kind <= 2;
    }

    /** Width of this sprite */
    public abstract int getWidth();

    /** Height of this sprite (may differ from width for some types) */
    public abstract int getHeight();

    /** Test if a point is within this sprite */
    public final boolean contains(int px, int py)
    {
        // Bounds are inclusive: with x = 10 and width 20, px from 10 to 30 all hit.
        return px >= x && px <= x + getWidth()
            && py >= y && py <= y + getHeight();
    }

    /**
     * Test if this sprite overlaps with a rectangular view.
     * Most sprite types use a 31-pixel vertical offset; types 3 and 13 use none.
     */
    public final boolean overlapsView(int vx, int vy, int vw, int vh)
    {
        // Kind 10 uses the same shifted view, but its bottom edge is one pixel higher.
        if (kind == 10)
        {
            if (y + getHeight() < vy - 31 || y > vy - 31 + (vh - 1)
                || x + getWidth() < vx || x > vx + vw)
                return false;
        }
        else if (kind == 3 || kind == 13)
        {
            if (y + getHeight() < vy || y > vy + vh
                || x + getWidth() < vx || x > vx + vw)
                return false;
        }
        else
        {
            // The view is moved 31 pixels up; edges that only touch still count as overlap.
            if (y + getHeight() < vy - 31 || y > vy - 31 + vh
                || x + getWidth() < vx || x > vx + vw)
                return false;
        }
        return true;
    }

    /**
     * Test if this sprite overlaps a rectangle shifted 31 pixels down.
     */
    public final boolean overlapsRect(int vx, int vy, int vw, int vh)
    {
        // This shift goes down, the opposite way to overlapsView, and touching edges count.
        return y + getHeight() >= vy + 31 && y <= vy + 31 + vh
            && x + getWidth() >= vx && x <= vx + vw;
    }

    /** Test if this sprite overlaps another sprite */
    public final boolean overlaps(Sprite other)
    {
        // The offset rule comes from this sprite's kind, not from other's, so a.overlaps(b) can
        // differ from b.overlaps(a).
        return overlapsView(other.x, other.y,
                            other.getWidth(), other.getHeight());
    }
}
