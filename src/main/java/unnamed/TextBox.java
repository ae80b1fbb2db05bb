/*
 * Holds text as an array of lines and draws it on GameScreen.graphics with either the Graphics
 * font or the shared BitmapFont. rewrapText joins and re-splits the lines to a pixel width,
 * optionally treating separator-prefixed colour codes as zero-width. drawLinesFull lays the lines
 * out in one of four modes: static, pixel scrolling, line scrolling or page scrolling. It switches
 * colour at each code, draws a scroll bar and applies at most one scroll step per call from the
 * current key. Size and scroll position live in instance fields that these calls share.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class TextBox {

	private int width;
	private int height;
	private String[] lines;
	public int lineCount;

	private int firstVisibleLine;
	/**
	 * Pixel scroll for mode 1, zero or negative.
	 */
	private int scrollOffset;

	public int scrollBarWidth = 10;

	/**
	 * Prefix marking a colour code inside a line; null means plain text.
	 */
	private String separator;


	/**
	 * True for two-digit palette index codes, false for six hex digits of RGB.
	 */
	private boolean usePaletteCodes;

	private int currentColor;

	/**
	 * Restored when a code repeats the current colour, so one code both opens and closes a
	 * coloured span.
	 */
	private int previousColor;

	public int defaultColor;

	public static BitmapFont font;

	public int borderColor;

	/**
	 * Static, so it reflects whichever box was drawn last.
	 */
	public static boolean atLastPage;

	/**
	 * Width and height are zeroed, so the box has no drawing area until setSize or setWrappedText
	 * sets one.
	 */
	public final void setText(String text) {
		lineCount = 1;
		lines = new String[lineCount];
		lines[0] = text;
		firstVisibleLine = 0;
		scrollOffset = 0;
		width = height = 0;
	}


	/**
	 * Reads an unsigned-short line count and one unsigned byte per line giving its length in
	 * decoded characters. Then comes an int byte count and that many UTF-8 bytes. Lengths 3 and 5
	 * give offsets 0, 3, 8, so no line exceeds 255 characters. On any exception lineCount becomes
	 * 0.
	 */
	public final void loadText(DataInputStream is) {
		try {
			lineCount = is.readUnsignedShort();

			int offsets[] = new int[lineCount + 1];
			for (int n = 1; n <= lineCount; n++)
				offsets[n] = offsets[n - 1] + is.readUnsignedByte();

			int length = is.readInt();
			byte[] data = new byte[length];

			is.readFully(data);
			String s = new String(data, 0, data.length, "UTF-8");

			lines = new String[lineCount];
			for (int n = 0; n < lineCount; n++)
				lines[n] = s.substring(offsets[n], offsets[n + 1]);

			new StringBuffer().append("Text File End, Lines = ").append(lineCount).toString();

			System.gc();

			is.close();

		} catch (Exception e) {
			lineCount = 0;
			e.printStackTrace();
		}

		firstVisibleLine = 0;
		scrollOffset = 0;
		width = height = 0;
	}


	/**
	 * Draws at x 5, y 10, TOP|LEFT, in line-scrolling mode 2 with the Graphics font.
	 */
	public final void drawLines(int x, int y, boolean useFont, int mode) {

		drawLinesAligned(5, 10, 20, false, false, 2, null);
	} 





	public final void drawLinesAligned(int x, int y, int anchor, boolean alignTop, boolean colorCodes, int mode,
			Callback callback) {
		drawLinesWithOptions(x, y, anchor, false, 5, alignTop, colorCodes, mode, callback);
	} 




	public final void drawLinesWithOptions(int x, int y, int anchor, boolean useFont, int fontOffset, boolean alignTop, boolean colorCodes, int mode,
			Callback callback) {
		drawLinesFull(x, y, anchor, useFont, fontOffset, alignTop, colorCodes, mode, callback, false);
	} 






	public final void drawLinesFull(int x, int y, int anchor, boolean useFont, int fontOffset, boolean alignTop, boolean colorCodes, int mode,
			Callback callback, boolean outlined) {
		int lineHeight = getLineHeight(useFont, fontOffset);
		int visibleLines = height / lineHeight;
		// Leftover pixels are split above and below: height 280 with lineHeight 23 gives 12 lines
		// and a 2-pixel margin.
		int verticalCenter = (alignTop ? 0 : (height - (visibleLines * lineHeight)) >> 1);
		int yAdjust = verticalCenter;

		atLastPage = (firstVisibleLine + visibleLines >= lineCount);

		if (mode == 1) {
			GameScreen.graphics.setClip(0, y + verticalCenter, 240, height - (verticalCenter << 1));
		}

		currentColor = defaultColor;
		GameScreen.graphics.setColor(currentColor);

		for (int i = 0; i < lineCount; i++) {
			int xAdjust = 0;
			// With colour codes on, their characters are left out of the width used for alignment.
			int lineWidth = (separator != null && colorCodes) ? lineWidth(lines[i], useFont, true) : getStringWidth(lines[i], useFont);

			if (anchor == 17) {
				xAdjust = -(lineWidth >> 1);
			} else if (anchor == 24) {
				xAdjust = -lineWidth;
			}

			if (separator != null) {
				int strLen = lines[i].length();
				int offset = getSeparatorLength();
				int startIdx = 0;
				int sepIdx = 0;

				// Each segment between codes is drawn at the running x, which then advances by
				// that segment's width.
				while (sepIdx < strLen) {
					if ((sepIdx = lines[i].indexOf(separator, startIdx)) == -1)
						sepIdx = strLen;
					if (mode == 0) {
						if (i < firstVisibleLine + visibleLines)
							drawOutlinedText(lines[i].substring(startIdx, sepIdx), x + xAdjust, y + verticalCenter + lineHeight * i, 20, useFont, outlined);
					} else if (mode == 1) {
						// Drawn only when the line starts above the box's bottom edge and its
						// text, without the trailing spacing, ends below the top edge.
						if (y + verticalCenter + scrollOffset + lineHeight * i < y + height - verticalCenter && scrollOffset + lineHeight * i + lineHeight - fontOffset > 0) {

							yAdjust = verticalCenter + scrollOffset;

							drawOutlinedText(lines[i].substring(startIdx, sepIdx), x + xAdjust, y + verticalCenter + scrollOffset + lineHeight * i, 20, useFont, outlined);
						}
					} else if (mode == 2) {

						if (i >= firstVisibleLine && i < firstVisibleLine + visibleLines) {

							yAdjust = verticalCenter - (lineHeight * firstVisibleLine);
							drawOutlinedText(lines[i].substring(startIdx, sepIdx), x + xAdjust, y + verticalCenter - (lineHeight * firstVisibleLine) + lineHeight * i, 20, useFont, outlined);
						}
					} else if (mode == 3) {
						if (i >= firstVisibleLine && i < firstVisibleLine + visibleLines) {

							yAdjust = verticalCenter - (lineHeight * firstVisibleLine);
							drawOutlinedText(lines[i].substring(startIdx, sepIdx), x + xAdjust, y + verticalCenter - (lineHeight * firstVisibleLine) + lineHeight * i, 20, useFont, outlined);
						}
					}
					if (sepIdx < strLen) {

						xAdjust += getStringWidth(lines[i].substring(startIdx, sepIdx), useFont);
						startIdx = sepIdx + offset;

						if (colorCodes) {

							// The code after the separator toggles the current colour.
							String colorStr = lines[i].substring(sepIdx, startIdx).substring(separator.length());
							// An out-of-range palette index yields currentColor, which the toggle
							// below then turns back to previousColor.
							int color = (!usePaletteCodes) ? Integer.parseInt(colorStr, 16) : Integer.parseInt(colorStr) >= 0 && Integer.parseInt(colorStr) < Palette.primaryColors.length
									? Palette.primaryColors[Integer.parseInt(colorStr)] : currentColor;

							// Codes FF0000 and then FF0000 again turn text red, then restore the
							// colour in force before it.
							if (currentColor == color) {
								currentColor = previousColor;
							} else {
								previousColor = currentColor;
								currentColor = color;
							}
							GameScreen.graphics.setColor(currentColor);
						}

					}

				} 

			} else {
				if (mode == 0) {
					if (i >= firstVisibleLine + visibleLines)
						continue;
				} else if (mode == 1) {
					if (y + verticalCenter + scrollOffset + lineHeight * i >= y + height - verticalCenter || scrollOffset + lineHeight * i + lineHeight - fontOffset <= 0)
						continue;
					yAdjust = verticalCenter + scrollOffset;
				} else if (mode == 2) {
					if (i < firstVisibleLine || i >= firstVisibleLine + visibleLines)
						continue;

					yAdjust = verticalCenter - (lineHeight * firstVisibleLine);
				} else if (mode == 3) {
					if (i < firstVisibleLine || i >= firstVisibleLine + visibleLines)
						continue;

					yAdjust = verticalCenter - (lineHeight * firstVisibleLine);
				}
				drawOutlinedText(lines[i], x + xAdjust, y + yAdjust + lineHeight * i, 20, useFont, outlined);
			}
		} 


		if (mode == 1) {
			GameScreen.graphics.setClip(0, 0, 240, 320);
		}

		// The bar and key handling run only when the lines overflow the box in a scrolling mode.
		if (lineCount > visibleLines && mode != 0) {
			int newScroll;

			if (callback == null) {
				if (mode == 1) {
					// The bar sits just right of the box: the box's left edge, found from width
					// and the anchor, plus width.
					drawScrollBar(x + (anchor == 17 ? -(width >> 1) : anchor == 24 ? -width : 0) + width,
							y + verticalCenter,
							scrollBarWidth, height - (verticalCenter << 1), Math.abs(scrollOffset),
							height - (verticalCenter << 1),
							lineCount * lineHeight - fontOffset);
				} else if (mode == 2) {
					drawScrollBar(x + (anchor == 17 ? -(width >> 1) : anchor == 24 ? -width : 0) + width,
							y + verticalCenter,
							scrollBarWidth, height - (verticalCenter << 1), firstVisibleLine, visibleLines,
							lineCount);
				} else if (mode == 3) {
					// Mode 3 counts whole pages: 25 lines at 12 per page count as 36.
					drawScrollBar(x + (anchor == 17 ? -(width >> 1) : anchor == 24 ? -width : 0) + width,
							y + verticalCenter,
							scrollBarWidth, height - (verticalCenter << 1), firstVisibleLine, visibleLines,
							(lineCount / visibleLines + ((lineCount % visibleLines > 0) ? 1 : 0)) * visibleLines);
				}
			}

			// Codes 50, 53 and 56 are the characters '2', '5' and '8'.
			switch (GameScreen.idleFrames > 5 ? GameScreen.pressedKey : GameScreen.lastKeyCode) {
			// scroll forward
			case -5:
			case -2:
			case 53:
			case 56:
				newScroll = 5;
				if (mode == 1) {
					scrollOffset -= newScroll;

					// Clamps to the lowest offset that still fills the box: a 276-pixel box with
					// 570 pixels of content stops at -294.
					if (scrollOffset < height - (verticalCenter << 1) - (lineCount * lineHeight - fontOffset)) {

						scrollOffset = height - (verticalCenter << 1) - (lineCount * lineHeight - fontOffset);

					}
				} else if (mode == 2) {
					firstVisibleLine++;
					if (firstVisibleLine + visibleLines >= lineCount)
						firstVisibleLine = lineCount - visibleLines;
				} else if (mode == 3) {
					firstVisibleLine += visibleLines;
					// Advances only while the new top line exists, so the last page may be partly
					// empty.
					if (firstVisibleLine >= lineCount)
						firstVisibleLine -= visibleLines;
				}
				break;
			// scroll back
			case -1:
			case 50:
				newScroll = 5;
				if (mode == 1) {
					scrollOffset += newScroll;
					if (scrollOffset > 0)
						scrollOffset = 0;
				} else if (mode == 2) {
					firstVisibleLine--;
					if (firstVisibleLine < 0)
						firstVisibleLine = 0;
				} else if (mode == 3) {
					firstVisibleLine -= visibleLines;
					if (firstVisibleLine < 0)
						firstVisibleLine = 0;
				}
				break;
			}
		}
	} 


	/**
	 * Width is set to 240, the clip width, which also places the scroll bar at the box's right
	 * edge.
	 */
	public final void setSize(int w, int h) {
		width = 240;
		height = h;
	}


	private int getSeparatorLength() {
		// A one-character separator with hex codes spans 7 characters.
		return separator.length() + (usePaletteCodes ? 2 : 6);
	}
	private int lineWidth(String s, boolean font, boolean colorCodes) {
		int i = 0;
		if (separator != null && colorCodes) {
			int length = s.length();


			int offset = getSeparatorLength();
			int startIdx = 0;

			for (int charIndex = 0; charIndex < length; startIdx = charIndex += offset) {

				if ((charIndex = s.indexOf(separator, startIdx)) == -1)
					charIndex = length;

				i += getStringWidth(s.substring(startIdx, charIndex), font);
			} 
		} else {
			i = getStringWidth(s, font);
		}
		return i;
	}

	public final void setMultilineText(int unusedWidth, int unusedHeight) {
		setWrappedText(220, 280, "\n", null, true, true);
	}


	public final void setWrappedText(int maxWidth, int maxHeight, String delimiter, String colorPrefix, boolean usePaletteCodes, boolean
			keepLineBreaks) {
		width = maxWidth;
		height = maxHeight;
		rewrapText(maxWidth, false, delimiter, colorPrefix, usePaletteCodes, keepLineBreaks);
	}

	public final void rewrapText(int width, boolean useFont, String delimiter, String colorPrefix,
			boolean usePaletteCodes, boolean keepLineBreaks) {
		String s = "";
		// Rejoins the lines, with the delimiter between them when keepLineBreaks is set, so the
		// text can be wrapped again at the new width.
		for (int n = 0; n < lineCount; n++) {
			s += lines[n];
			if (keepLineBreaks) {
				if (n != lineCount - 1) {
					s += delimiter;
				}
			}
		}
		for (int n = 0; n < lines.length; n++)
			lines[n] = null;
		lines = null;

		// These must be set before wrapText, which reads them through getSeparatorLength.
		separator = colorPrefix;
		this.usePaletteCodes = usePaletteCodes;

		lines = colorPrefix != null ? wrapText(s, delimiter, width, useFont) : splitTextWrapped(s, delimiter, width, useFont);

		lineCount = lines.length;
	}

	/**
	 * Wraps by character, not by word, within each delimiter-separated paragraph. startIdx marks
	 * the paragraph end, endIdx the line start and sepIdx the next code.
	 */
	private String[] wrapText(String s, String delimiter, int width, boolean useFont) {

		Vector stringVector = new Vector();
		int startIdx = 0;
		int strLen = s.length();
		int delimiterLength = delimiter.length();
		int endIdx = 0;
		int sepIdx = 0;
		if (strLen == 0)
			stringVector.addElement(s);


		int offset = getSeparatorLength();

		while (startIdx < strLen) {

			if ((startIdx = s.indexOf(delimiter, endIdx)) == -1)
				startIdx = strLen;

			if ((sepIdx = s.indexOf(separator, endIdx)) == -1)
				sepIdx = strLen;

			boolean lineEnd = false;

			while (!lineEnd) {

				int tempEnd = endIdx;

				int currentWidth = 0;
				// At a code the scan jumps past it with no width and finds the following code.
				while (currentWidth < width && tempEnd < startIdx) {
					if (tempEnd < sepIdx) {
						currentWidth += getCharWidthFor(s.charAt(tempEnd), useFont);
						tempEnd++;
						continue;
					}
					// colour codes take no width
					tempEnd += offset;

					if ((sepIdx = s.indexOf(separator, tempEnd)) == -1) {
						sepIdx = strLen;
					}
				}

				// An overshoot gives back the last character: with width 20 and 6-pixel characters
				// the scan stops at 24 and keeps 3.
				if (tempEnd == startIdx && currentWidth <= width) {

					lineEnd = true;
				} else if (currentWidth > width) {
					tempEnd--;
				}

				stringVector.addElement(s.substring(endIdx, tempEnd));
				if (lineEnd) {

					// Skips the delimiter; consecutive delimiters give an empty line.
					if (tempEnd < strLen)
						tempEnd += delimiterLength;
				}
				endIdx = tempEnd;
			}

		} 

		String[] s1 = new String[stringVector.size()];
		for (int n = 0; n < s1.length; n++)
			s1[n] = (String) stringVector.elementAt(n);

		return s1;
	} 


	/**
	 * A trailing delimiter yields a trailing empty string: "a\n" splits into "a" and "".
	 */
	public static String[] splitText(String text, String delimiter) {

		Vector stringVector = new Vector();

		if (delimiter == null)
			delimiter = "\n";

		int p = 0;
		int q = 0;

		int strLen = text.length();
		int delimiterLength = delimiter.length();

		if (strLen == 0)
			stringVector.addElement(text);

		while (p < strLen) {

			if ((p = text.indexOf(delimiter, q)) == -1)
				p = strLen;

			stringVector.addElement(text.substring(q, p));

			q = p + delimiterLength;
		}

		String[] s = new String[stringVector.size()];
		for (int n = 0; n < s.length; n++)
			s[n] = (String) stringVector.elementAt(n);

		return s;
	}



	public static String[] splitTextWrapped(String text, String delimiter, int width, boolean useFont) {

		Vector stringVector = new Vector();



		if (delimiter == null)
			delimiter = "\n";

		int p = 0;
		int q = 0;

		int strLen = text.length();
		int delimiterLength = delimiter.length();

		if (strLen == 0)
			stringVector.addElement(text);

		while (p < strLen) {

			if ((p = text.indexOf(delimiter, q)) == -1)
				p = strLen;

			boolean lineEnd = false;

			while (!lineEnd) {

				int tempEnd = q;

				int currentWidth;
				for (currentWidth = 0; currentWidth < width && tempEnd < p; currentWidth += getCharWidthFor(text.charAt(tempEnd), useFont), tempEnd++)
					;

				if (tempEnd == p && currentWidth <= width) {

					lineEnd = true;
				} else if (currentWidth > width) {
					tempEnd--;
				}

				stringVector.addElement(text.substring(q, tempEnd));
				if (lineEnd) {

					if (tempEnd < strLen)
						tempEnd += delimiterLength;
				}
				q = tempEnd;

			}

		}

		String[] s = new String[stringVector.size()];
		for (int n = 0; n < s.length; n++)
			s[n] = (String) stringVector.elementAt(n);

		return s;
	}




	public static void drawText(String text, int x, int y, int anchor) {
		drawText(text, x, y, anchor, false);
	}






	public static void drawText(String text, int x, int y, int anchor, boolean useFont) {
		if (useFont) {
			font.drawString(GameScreen.graphics, text, x, y, anchor);
			return;
		}
		GameScreen.graphics.drawString(text, x, y, anchor);
	} 


	/**
	 * Four copies shifted one pixel each way are drawn in borderColor, then currentColor is
	 * restored so the main text keeps its segment's colour.
	 */
	private void drawOutlinedText(String text, int x, int y, int anchor, boolean useFont, boolean outlined) {

		if (useFont) {
			if (outlined) {
				GameScreen.graphics.setColor(borderColor);
				font.drawString(GameScreen.graphics, text, x - 1, y, 20);
				font.drawString(GameScreen.graphics, text, x + 1, y, 20);
				font.drawString(GameScreen.graphics, text, x, y - 1, 20);
				font.drawString(GameScreen.graphics, text, x, y + 1, 20);
				GameScreen.graphics.setColor(currentColor);
			}

			font.drawString(GameScreen.graphics, text, x, y, 20);
		} else {
			if (outlined) {
				GameScreen.graphics.setColor(borderColor);
				GameScreen.graphics.drawString(text, x - 1, y, 20);
				GameScreen.graphics.drawString(text, x + 1, y, 20);
				GameScreen.graphics.drawString(text, x, y - 1, 20);
				GameScreen.graphics.drawString(text, x, y + 1, 20);
				GameScreen.graphics.setColor(currentColor);
			}

			GameScreen.graphics.drawString(text, x, y, 20);
		}
	} 




	private void drawScrollBar(int x, int y, int width, int height, int offset, int visibleCount, int totalCount) {

		int color = defaultColor;
		int arrowSize = width / 2 + width % 2;
		int trackLength = height - (arrowSize << 1) - 2;
		int thumbLength = visibleCount * (trackLength - 4) / totalCount;
		// A 10-pixel bar gets 5-pixel arrows; with track 264, 12 visible of 36 and offset 12 the
		// thumb is 86 long at position 87.
		int thumbPos = offset * ((trackLength - 4) - thumbLength) / (totalCount - visibleCount);

		GameScreen.graphics.setColor(color);
		// arrow heads at both ends
		for (int n = 0; n < arrowSize; n++) {
			GameScreen.graphics.drawLine(x + n, y + arrowSize - 1 - n, x + width - 1 - n, y + arrowSize - 1 - n);
			GameScreen.graphics.drawLine(x + n, y + height - arrowSize + n, x + width - 1 - n, y + height - arrowSize + n);
		} 

		GameScreen.graphics.drawRect(x, y + arrowSize + 1, width - 1, trackLength - 1);
		GameScreen.graphics.fillRect(x + 2, y + arrowSize + 1 + 2 + thumbPos, width - 4, thumbLength);
	} 


	public final String getLine(int i) {
		return i >= 0 && i < lineCount ? lines[i] : "";
	} 


	public final int getLineCount() {
		return lineCount;
	} 




	private static final int getCharWidthFor(char ch, boolean useFont) {
		return useFont ? font.getCharWidth(ch) : GameScreen.font.charWidth(ch);
	} 






	public static int getStringWidth(String s, boolean useFont) {

		if (useFont) {
			int width = 0;
			for (int i = 0; i < s.length(); i++) {
				width += getCharWidthFor(s.charAt(i), useFont);
			}

			return width;
		} else {

			return GameScreen.font.stringWidth(s);
		}

	} 



	public static int getDefaultLineHeight(boolean useFont) {
		return getLineHeight(true, 5);
	} 






	/**
	 * A line without the bitmap font counts as 18 pixels, so 18 plus 5 gives 23.
	 */
	public static int getLineHeight(boolean useFont, int lineOffset) {
		int lineHeight = (useFont ? font.charHeight : 18) + lineOffset;
		return lineHeight;
	} 
}
