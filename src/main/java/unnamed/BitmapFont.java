/*
 * Renders text from a bitmap font whose glyphs are square bit masks, charHeight pixels on a side,
 * found by binary search in a character table sorted ascending. drawString measures the string
 * with getCharWidth and shifts the origin by the anchor. It then draws each character through
 * drawChar, which expands the glyph's bit rows into ARGB pixels in glyphBuffer and blits them with
 * drawRGB. loaded must be set and the tables filled first; until then drawChar draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

	public char[] charTable;
	public byte[] charWidths;
	public short[] glyphData16;
	public int[] glyphData32;
	public byte spacing;
	public int charHeight;
	public boolean fixedWidth;
	public byte fixedCharWidth;
	public boolean loaded = false;
	public boolean useShortGlyphs;
	public int glyphBuffer[];
	/**
	 * Cache of the last lookup, negative results included, so the second lookup in getCharWidth
	 * costs no search.
	 */
	private char lastChar;
	private int lastIndex;

	// Binary search in the sorted char table; returns -(insertion point + 1) when not found.
	private int findGlyphIndex(char c) {

		int i;
		int low;
		int high;
		int mid;
		if (c != lastChar) {

			char alphabet[] = charTable;
			low = 0;
			high = alphabet.length - 1;

			for (; low <= high; ) {
				mid = (low + high) >> 1;
				if (alphabet[mid] < c) {
					low = mid + 1;
				} else if (alphabet[mid] > c) {
					high = mid - 1;
				} else {
					lastChar = c;
					lastIndex = mid;
					return mid;
				} 
			} 
			// Not found: with table {'A','C','E'} and 'D', low ends at 2, giving -3.
			i = -(low + 1);
		} else {

			i = lastIndex;
		} 

		lastChar = c;
		lastIndex = i;
		return i;
	} 



	public final int getCharWidth(char ch) {

		if (fixedWidth)
			return fixedCharWidth;
		else if (findGlyphIndex(ch) < 0)
			return 0;
		else
			return charWidths[findGlyphIndex(ch)];
	} 




	public final void drawString(Graphics g, String str, int x, int y, int anchor) {

		if (str == null)
			return;

		char[] arrchar = str.toCharArray();

		int strWidth = 0;
		for (int n = 0; n < arrchar.length; ++n)
			strWidth += getCharWidth(arrchar[n]);
		if ((anchor & 8) > 0) {
			
			x -= strWidth;
		} else if ((anchor & 1) > 0) {
			x -= strWidth >> 1;
		}
		if ((anchor & 32) > 0) {
			
			y -= charHeight;
		} else if ((anchor & 2) > 0) {
			y -= charHeight >> 1;
		}
		int n = 0;
		for (int j = 0; j < arrchar.length; ++j) {
			char c = arrchar[j];
			// Letters are drawn 2 pixels lower than digits and symbols.
			drawChar(g, c, x + n, y + ((c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') ? 2 : 0));
			n += getCharWidth(arrchar[j]);
		} 
	} 


	private void drawChar(Graphics g, char c, int x, int y) {
		int glyphIdx;

		if ((loaded) && (glyphIdx = findGlyphIndex(c)) >= 0) {
			int offset = glyphIdx * charHeight;
			try {
				int outlineSide = -1;
				int mask = 0;
				int glyphPixels;
				int drawColor = g.getColor() | 0xFF000000;
				int glyphRow = 0;
				// Expand the glyph's bit rows into ARGB pixels.
				for (int cy = offset; cy < offset + charHeight; cy++) {

					// Each row is one short or int; bit cx set lights column cx, so bit 0 is the
					// leftmost pixel.
					int row = (int) (useShortGlyphs ? this.glyphData16[cy] : this.glyphData32[cy]);

					for (int cx = 0; cx < charHeight; cx++) {
						this.glyphBuffer[glyphRow + cx] = ((row & 1 << cx) != 0 ? drawColor : 0);

					}

					glyphRow += charHeight;
				}

				glyphPixels = charHeight;
				int charPixels[] = glyphBuffer;

				if (mask > 0) {
					PixelEffect.applyEffect(glyphBuffer, charHeight, charHeight, drawColor, mask);
				}
				if (outlineSide > -1) {
					CellGrid.spreadOutline(glyphBuffer, charHeight, outlineSide);
					glyphPixels = CellGrid.width;
					charPixels = CellGrid.cells;
				}
				g.drawRGB(charPixels, 0, glyphPixels, x, y, glyphPixels, glyphPixels, true);


			} catch (Exception e) {
			}

		} 
	} 
}
