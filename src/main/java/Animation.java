/*
 * Reads a binary animation script into nested short arrays and plays it back on a MIDP Graphics
 * surface. load fills scripts (a header plus frames per animation), partFrames (lists of placed
 * regions) and regions (image index, source rectangle and transform); images come from the stream
 * or are appended later by addImage. tick advances animIndex, frameIndex and frameTicks, draw
 * renders the current frame's part clipped to the header box, and isDone reports the end of a
 * pass.
 */
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation class for Animated images.
 * Loads and plays back script-driven animations.
 */
public final class Animation
{
    // Script data
    private short[][][] scripts;   // [animIndex][0] = header, [animIndex][1..] = frames
                                    // frame: x, y, partIndex, duration, flags, ...
    private short[][][] partFrames;// [partIndex][partFrameIndex] x,y,regionIndex
    private short[][] regions;      // [regionIndex] img,srcX,srcY,w,h,transform
    private Image[] images;

    // State
    public short animIndex = 0;
    /**
     * Zero-based index into the frames of scripts[animIndex], so the frame row is always 1 +
     * frameIndex; tick wraps it modulo the frame count.
     */
    private short frameIndex = 0;
    private short frameTicks = 0;
    private boolean loaded = false;
    private int loadedCount = 0;

    // Render mode
    private byte mode;           // set to 0 by tick(), checked by isDone()
    private int offsetX;         // draw offset X
    private int offsetY;         // draw offset Y

    // Default empty constructor
    private Animation() { }

    /**
     * Load animation from resource path.
     */
    public Animation(String resourcePath) throws IOException
    {
        // The stream is closed in the finally block whether load returns or throws.
        DataInputStream in = new DataInputStream(
            this.getClass().getResourceAsStream(resourcePath));
        try
        {
            load(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Clone this animation (shared data, reset state).
     */
    public final Animation copy()
    {
        // The no-argument constructor skips loading; the arrays are shared by reference, so any
        // change to their contents shows in both players.
        Animation clone = new Animation();
        clone.scripts = scripts;
        clone.partFrames = partFrames;
        clone.regions = regions;
        clone.images = images;
        clone.animIndex = 0;
        clone.frameIndex = 0;
        clone.frameTicks = 0;
        clone.loaded = loaded;
        clone.loadedCount = images.length;
        clone.mode = mode;
        clone.offsetX = offsetX;
        clone.offsetY = offsetY;
        return clone;
    }

    /** Get version string */
    public final String version()
    {
        return "Animator0.4";
    }

    /**
     * Load animation data from DataInput stream.
     */
    private void load(DataInput input) throws IOException
    {
        try
        {
            // Verify version
            String fileVersion = input.readUTF();
            // The stream must begin with the same UTF string version() returns, or loading stops
            // with IllegalArgumentException before any array is built.
            if (!fileVersion.equals(version()))
                throw new IllegalArgumentException("wrong animator script version");

            // Skip
            input.readShort();

            // Scripts
            scripts = new short[input.readShort()][][];
            for (int s = 0; s < scripts.length; s++)
            {
                // Four header shorts: draw subtracts [2] and [3] from the draw offset as an anchor
                // and uses [0] and [1] as the width and height of the box every part is clipped
                // to.
                short[] header = new short[]
                {
                    input.readShort(), input.readShort(),
                    input.readShort(), input.readShort()
                };

                // Row 0 holds the header, so n frames need n + 1 rows; a script with zero frames
                // is skipped by tick, draw and isDone.
                scripts[s] = new short[input.readShort() + 1][];
                scripts[s][0] = header;

                for (int f = 1; f < scripts[s].length; f++)
                {
                    // Base: x, y, partIdx, dur
                    short x = input.readShort();
                    short y = input.readShort();
                    short part = input.readShort();
                    short duration = input.readShort();

                    short flags = input.readShort();
                    // The low two flag bits decide how many extra shorts follow: 8 when both are
                    // set, 4 when one is, none otherwise, giving rows of 13, 9 or 5 values.
                    if ((flags & 0x03) == 0x03)
                    {
                        // Both flag bits set: 13 values
                        scripts[s][f] = new short[]
                        {
                            x, y, part, duration, flags,
                            input.readShort(), input.readShort(), input.readShort(),
                            input.readShort(), input.readShort(), input.readShort(),
                            input.readShort(), input.readShort()
                        };
                    }
                    else if ((flags & 0x03) != 0)
                    {
                        // One flag bit set: 9 values
                        scripts[s][f] = new short[]
                        {
                            x, y, part, duration, flags,
                            input.readShort(), input.readShort(), input.readShort(),
                            input.readShort()
                        };
                    }
                    else
                    {
                        // No flag bits: 5 values
                        scripts[s][f] = new short[] { x, y, part, duration, flags };
                    }
                }
            }

            // Part frames
            partFrames = new short[input.readShort()][][];
            for (int p = 0; p < partFrames.length; p++)
            {
                // Each part is a count followed by that many (x, y, regionIndex) triples; x and y
                // are added to the frame's own x and y when drawing.
                partFrames[p] = new short[input.readShort()][];
                for (int q = 0; q < partFrames[p].length; q++)
                {
                    partFrames[p][q] = new short[]
                    {
                        input.readShort(), input.readShort(),
                        input.readShort()
                    };
                }
            }

            // Regions
            regions = new short[input.readShort()][];
            for (int r = 0; r < regions.length; r++)
            {
                regions[r] = new short[]
                {
                    input.readShort(), input.readShort(),
                    input.readShort(), input.readShort(),
                    input.readShort(), input.readShort()
                };
            }

            // Images, with a garbage collection after each one
            images = new Image[input.readShort()];
            try
            {
                for (int i = 0; i < images.length; i++)
                {
                    // Each image is an unsigned 16-bit length, so at most 65535 bytes, followed by
                    // encoded data for Image.createImage.
                    byte[] buf = new byte[input.readUnsignedShort()];
                    input.readFully(buf);

                    images[i] = Image.createImage(buf, 0, buf.length);
                    System.gc();
                }

                checkLoaded();
            }
            catch (Exception e)
            {
                // Ignore
            }
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /** Add externally-loaded image */
    public final void addImage(Image img)
    {
        if (loadedCount >= images.length)
            return;

        // Slots fill in call order, so callers must add images in the order the regions' image
        // indices refer to them.
        images[loadedCount++] = img;
        if (loadedCount == images.length)
            checkLoaded();
    }

    /** Advance animation one frame */
    public final boolean tick()
    {
        mode = 0;
        if (scripts[animIndex].length < 2)
            return false;

        frameTicks++;
        // A duration of 0 or less still lasts one tick. Example: three frames of duration 2 give
        // four rows; the second tick moves frameIndex from 0 to 1 and returns true, and leaving
        // frame 2 gives (2 + 1) % 3 = 0.
        if (frameTicks >= Math.max(1, scripts[animIndex][1 + frameIndex][3]))
        {
            frameIndex++;
            frameIndex %= (scripts[animIndex].length - 1);
            frameTicks = 0;
            return true;
        }
        return false;
    }

    /** Draw at offset position */
    public final void draw(Graphics g, int ox, int oy)
    {
        // The passed offset replaces the stored one only for this call and is put back afterwards.
        int ox1 = offsetX;
        int oy1 = offsetY;
        offsetX = ox;
        offsetY = oy;
        draw(g);
        offsetX = ox1;
        offsetY = oy1;
    }

    /** Draw animation at current position */
    public final void draw(Graphics g)
    {
        if (scripts[animIndex].length < 2)
            return;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        short pIdx = scripts[animIndex][1 + frameIndex][2];

        // An out-of-range part index draws nothing; an out-of-range region or image index skips
        // only that entry.
        if (pIdx >= 0 && pIdx < partFrames.length)
        {
            for (int i = 0; i < partFrames[pIdx].length; i++)
            {
                // Reset clip before processing this part
                g.setClip(clipX, clipY, clipW, clipH);

                short rIdx = partFrames[pIdx][i][2];
                if (rIdx >= 0 && rIdx < regions.length
                    && regions[rIdx][0] >= 0
                    && regions[rIdx][0] < images.length)
                {
                    Image img = images[regions[rIdx][0]];
                    if (img == null)
                        throw new NullPointerException("Image[" + regions[rIdx][0] + "]=null");

                    // Set clip to region's content area
                    int clipLeft = Math.max(
                        offsetX - scripts[animIndex][0][2],
                        offsetX - scripts[animIndex][0][2]
                            + scripts[animIndex][1 + frameIndex][0]
                            + partFrames[pIdx][i][0]);
                    // Left and top take the larger of the header box's edge and the part's own
                    // position, so a part starting before the box is cut at its edge.
                    int clipTop = Math.max(
                        offsetY - scripts[animIndex][0][3],
                        offsetY - scripts[animIndex][0][3]
                            + scripts[animIndex][1 + frameIndex][1]
                            + partFrames[pIdx][i][1]);
                    // Width comes from regions column 3 + transform/4 because MIDP transforms 4 to
                    // 7 turn the region 90 degrees and swap width and height. Example: a 10x20
                    // region with transform 5 spans 20 pixels across and 10 down.
                    int clipRight = Math.min(
                        offsetX - scripts[animIndex][0][2] + scripts[animIndex][0][0],
                        offsetX - scripts[animIndex][0][2]
                            + scripts[animIndex][1 + frameIndex][0]
                            + partFrames[pIdx][i][0]
                            + regions[rIdx][3 + (regions[rIdx][5] / 4)]);
                    int clipBottom = Math.min(
                        offsetY - scripts[animIndex][0][3] + scripts[animIndex][0][1],
                        offsetY - scripts[animIndex][0][3]
                            + scripts[animIndex][1 + frameIndex][1]
                            + partFrames[pIdx][i][1]
                            + regions[rIdx][4 - (regions[rIdx][5] / 4)]);

                    if (clipRight <= clipLeft || clipBottom <= clipTop)
                        continue;

                    g.clipRect(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);

                    // Draw the image region
                    g.drawRegion(img,
                        regions[rIdx][1], regions[rIdx][2],
                        regions[rIdx][3], regions[rIdx][4],
                        regions[rIdx][5],
                        offsetX - scripts[animIndex][0][2] + scripts[animIndex][1 + frameIndex][0] + partFrames[pIdx][i][0],
                        offsetY - scripts[animIndex][0][3] + scripts[animIndex][1 + frameIndex][1] + partFrames[pIdx][i][1],
                        0);
                }
            }
        }

        // Restore clip
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Mark animation as fully loaded */
    private void checkLoaded()
    {
        if (!loaded)
        {
            loaded = true;
        }
    }

    /** Has the animation finished playing */
    public final boolean isDone()
    {
        // Mode 0, set by tick: done while on the last frame once frameTicks reaches duration - 1.
        // Example: four frames, last duration 5, done at frameIndex 3 with frameTicks 4.
        if (mode == 0)
        {
            if (scripts[animIndex].length < 2
                || (frameIndex == scripts[animIndex].length - 2
                    && frameTicks >= scripts[animIndex][1 + frameIndex][3] - 1))
                return true;
        }
        else
        {
            // Any other mode: done when playback sits at frame 0 with no ticks counted.
            if (scripts[animIndex].length < 2
                || (frameIndex == 0 && frameTicks == 0))
                return true;
        }
        return false;
    }

    /** Reset to first frame */
    public final void reset()
    {
        frameIndex = 0;
        frameTicks = 0;
    }

    /** Set specific frame by index */
    public final void setFrame(int idx)
    {
        // Setting the current frame again keeps its tick count; idx must be below the frame count,
        // since tick and draw index rows with it directly.
        if (idx != frameIndex)
        {
            frameIndex = (short)idx;
            frameTicks = 0;
        }
    }

    /** Set animation script by index */
    public final void play(int idx)
    {
        animIndex = (short)idx;
        frameIndex = 0;
        frameTicks = 0;
    }
}
