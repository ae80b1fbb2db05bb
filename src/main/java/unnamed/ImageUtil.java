/*
 * Recolours an ARGB pixel array in place and keeps each pixel's alpha. A lookup table swaps
 * matching RGB values, or else one colour replaces the RGB of every pixel with non-zero alpha.
 */
package unnamed;

// A colour map: from[k] -> to[k]; the one-colour form paints every opaque pixel rgb.
public final class ImageUtil {
    private int[] from;
    private int[] to;
    private int rgb;

    public ImageUtil(int[] fromColors, int[] toColors) {
        from = fromColors;
        to = toColors;
    }

    public ImageUtil(int color) {
        rgb = color & 0xFFFFFF;
    }

    public final void apply(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            int a = argb[i] & 0xFF000000;
            // Fully transparent pixels stay untouched in both modes.
            if (a == 0) {
                continue;
            }
            if (from == null) {
                argb[i] = a | rgb;
            } else {
                int c = argb[i] & 0xFFFFFF;
                // The first matching entry wins, and RGB values missing from from keep their
                // colour.
                for (int k = 0; k < from.length; k++) {
                    if (from[k] == c) {
                        argb[i] = a | to[k];
                        break;
                    }
                }
            }
        }
    }
}
