/*
 * Loads images and data streams from a named jar folder and caches each image by frame index,
 * preset and alpha percent. Plain frames come straight from the PNG. Recoloured or faded variants
 * are built from the plain frame's pixels through GameCanvas.presets and cached under their own
 * key. The image field holds the last image returned, and release empties the cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

// A bank: the jar folder /name/ with image entries i.png and data entries i.
public final class ResourceFile {
    public Image image;
    private String name;
    private Hashtable cache = new Hashtable();

    public static ResourceFile open(String name, int n) {
        ResourceFile file = new ResourceFile();
        file.name = name;
        return file;
    }

    public final Image getFrame(int i) {
        return getImage(i, (byte) -1, 100);
    }

    public final Image getImage(int i) {
        return getFrame(i);
    }

    public final Image getImage(int i, byte pal) {
        return getImage(i, pal, 100);
    }

    // pal 0..presets.length-1 recolours through GameCanvas.presets, other values none;
    // alphaPercent scales the alpha of every pixel.
    public final Image getImage(int i, byte pal, int alphaPercent) {
        // Out-of-range or unavailable presets fall back to -1, meaning no recolour, so they share
        // the plain frame's cache entry.
        if (pal < 0 || GameCanvas.presets == null || pal >= GameCanvas.presets.length) {
            pal = -1;
        }
        if (alphaPercent < 0 || alphaPercent > 100) {
            alphaPercent = 100;
        }
        // The key packs frame, preset byte and alpha: frame 3, preset 1 and alpha 50 give 3<<16 |
        // 1<<8 | 50 = 196914.
        Integer key = new Integer(i << 16 | (pal & 0xff) << 8 | alphaPercent);
        Image img = (Image) cache.get(key);
        if (img == null) {
            try {
                if (pal == -1 && alphaPercent == 100) {
                    img = Image.createImage(new StringBuffer().append('/').append(name).append('/').append(i).append(".png").toString());
                } else {
                    // The recursive call loads or reuses the plain frame. If that frame is
                    // missing, src is null, getWidth throws, and img stays null.
                    Image src = getImage(i, (byte) -1, 100);
                    int w = src.getWidth();
                    int h = src.getHeight();
                    int[] argb = new int[w * h];
                    src.getRGB(argb, 0, w, 0, 0, w, h);
                    if (pal != -1) {
                        GameCanvas.presets[pal].apply(argb);
                    }
                    if (alphaPercent != 100) {
                        for (int k = 0; k < argb.length; k++) {
                            // Alpha is scaled and truncated, so alpha 255 at 50 percent becomes
                            // 127.
                            argb[k] = ((argb[k] >>> 24) * alphaPercent / 100) << 24 | (argb[k] & 0xFFFFFF);
                        }
                    }
                    img = Image.createRGBImage(argb, w, h, true);
                }
                // Only successful loads are cached, so a missing frame is retried on every call.
                cache.put(key, img);
            } catch (Exception e) {
                // no such frame: null
            }
        }
        image = img;
        return img;
    }

    // The data entry /name/i, or null when the bank has none.
    public final DataInputStream openStream(int i) {
        InputStream in = ResourceFile.class.getResourceAsStream(new StringBuffer().append('/').append(name).append('/').append(i).toString());
        return in == null ? null : new DataInputStream(in);
    }

    public final void release() {
        cache.clear();
        image = null;
    }

    public final void setTransparent(boolean dispose) {
        release();
    }
}
