/*
 * Loads images from one packed resource, where a fixed table maps each name to the byte offset of
 * its entry, and keeps decoded images in a static table. load decodes a name once and caches it,
 * get returns the cached image or null when not loaded, and unload drops it.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * On-demand loader for images packed in one resource file.
 */
public final class ImageCache
{
    /**
     * Offsets count from the start of the resource; each entry there is a 4-byte big-endian length
     * followed by that many bytes of encoded image data.
     */
    public static Hashtable offsets = new Hashtable();
    public static Hashtable cache = new Hashtable();

    static
    {
        offsets.put("woman", new Long(0));
        offsets.put("stone2", new Long(3152));
        offsets.put("stone1", new Long(3463));
        offsets.put("man2", new Long(4059));
        offsets.put("man1", new Long(5053));
        offsets.put("logo2", new Long(7646));
        offsets.put("logo1", new Long(9974));
        offsets.put("heart", new Long(11867));
        offsets.put("gui", new Long(11978));
        offsets.put("fire", new Long(12567));
        offsets.put("ding", new Long(13232));
        offsets.put("cover", new Long(13462));
        offsets.put("circle", new Long(17859));
        offsets.put("button", new Long(18272));
        offsets.put("bridge", new Long(18543));
        offsets.put("box", new Long(18964));
        offsets.put("arrow3", new Long(19320));
        offsets.put("arrow2", new Long(19470));
        offsets.put("arrow1", new Long(19752));
        offsets.put("map", new Long(19921));
        
    }

    /**
     * Load a named image.
     */
    public static final void load(String name)
    {
        Long off = (Long)offsets.get(name);
        String path = "/image/image.bin";

        // Unknown names and names already cached do nothing, so repeated load calls cost only the
        // lookups.
        if (off != null && cache.get(name) == null)
        {
            try
            {
                // The resource is reopened and skipped forward from its start on every load.
                DataInputStream in = new DataInputStream(new ImageCache().getClass().getResourceAsStream(path));
                in.skipBytes((int)off.longValue());

                // Big-endian 4-byte length, then the image bytes
                int a, b, c, d;
                a = in.read();
                b = in.read();
                c = in.read();
                d = in.read();
                a = (a & 0xFF) << 24;
                b = (b & 0xFF) << 16;
                c = (c & 0xFF) << 8;
                d = (d & 0xFF);
                // Example: length bytes 00 00 0C 45 give 12 * 256 + 69 = 3141.
                byte[] buf = new byte[a | b | c | d];
                in.readFully(buf, 0, buf.length);

                Image im = Image.createImage(buf, 0, buf.length);
                cache.put(name, im);

                in.close();
                System.gc();
            }
            catch (Exception e)
            {
                // On any failure the name stays uncached, so get returns null for it.
                System.gc();
                e.printStackTrace();
            }
        }
    }

    /**
     * Get image by name
     */
    public static final Image get(String name)
    {
        return (Image)cache.get(name);
    }

    /**
     * Release image from cache
     */
    public static final void unload(String name)
    {
        cache.remove(name);
        System.gc();
    }
}
