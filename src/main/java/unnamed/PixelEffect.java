/*
 * Recolours a w-by-h ARGB pixel block into a vertical gradient. Each pixel with non-zero alpha
 * takes the current colour, which steps 8 per channel each row. It darkens by default and
 * brightens when flag 1 or 4 is set.
 */
package unnamed;

final class PixelEffect {

	private static int callCount = 0;

	private static int channelShift(int color, int channel, boolean brighten) {
		int value = (color >> channel) & 0xFF;
		if (brighten) {
			if (value + 8 <= 255) {
				value += 8;
			}
		} else {
			if (value >= 8) {
				value -= 8;
			}
		}
		return value << channel;

	}

	private static boolean hasBit(int value, int bit) {
		if ((value & bit) != 0) {
			return true;
		}
		return false;
	}

	public static void applyEffect(int pixels[], int w, int h, int color, int flags) {
		int startOffset = 0;

		// With flag 4096 the turning row moves down one per call, wrapping at h.
		int yMid = (hasBit(flags, 4096) ? (callCount++) % h : (h >> 1) - 1);

		boolean direction = !(hasBit(flags, 1) || hasBit(flags, 4));

		for (int y = 0; y < h; y++) {

			for (int x = 0; x < w; x++) {
				pixels[startOffset + x] = (pixels[startOffset + x] & 0xFF000000) == 0 ? 0 : color;

			}

			color = (color & 0xFF000000) | channelShift(color, 16, direction) | channelShift(color, 8, direction) | channelShift(color, 0, direction);

			if ((hasBit(flags, 4) || hasBit(flags, 4096) || hasBit(flags, 8)) && (y == yMid)) {
				direction = !direction;
			}
			startOffset += w;
		}
	}

	static {
		System.currentTimeMillis();
	}
}
