/*
 * Loads and draws bitmap fonts whose glyphs are regions of one sprite image. loadFontWithPalette
 * reads a header and glyph table from a resource stream and builds an instance through
 * createUniform or createVariable. drawText trims the run with countVisibleChars and shifts x
 * through alignX, which calls getTextWidth. It then shifts y by the anchor and draws each glyph
 * with drawFrame. The measuring methods advance the same way drawing does: glyph width plus
 * kerning offset plus spacing, with the final spacing dropped. Kerning offsets are nonzero only in
 * mode 1, and only when the kerning flag is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws glyph strings from one sprite image. In mode 0, every glyph is a fixed-width cell in a
 * grid. In mode 1, each glyph's x, y and width come from glyphs. Glyph codes are byte values,
 * and a negative byte ends the visible run.
 */
public final class BitmapFont {
	/**
	 * Selects the branch in every draw and measure method: 0 is the fixed grid, 1 is the per-glyph
	 * table.
	 */
	private int mode;
	private Image sprite;
	/**
	 * Line height in pixels. It is also the region height of every glyph and the row pitch of the
	 * mode 0 sheet.
	 */
	public int height;
	/**
	 * Extra pixels between neighbouring glyphs. The width methods remove the one after the last
	 * glyph.
	 */
	public int spacing;
	private int cellWidth;
	private int columns;
	private boolean kerning;
	/**
	 * Each row is {x, y, width} in the sprite, indexed by glyph code; loadFontWithPalette fills it
	 * in that order.
	 */
	private int[][] glyphs;

	public static final BitmapFont createUniform(Image image, int height,
			int spacing, byte spacingAdjust, int glyphCount, int cellWidth, int columns) {
		return new BitmapFont(0, image, height, spacing, spacingAdjust, glyphCount, cellWidth,
				columns, null, false);
	}

	public static final BitmapFont createVariable(Image image, int height,
			int spacing, byte spacingAdjust, int glyphCount, int[][] glyphs, boolean kerning) {
		return new BitmapFont(1, image, height, spacing, spacingAdjust, glyphCount, -1, -1,
				glyphs, kerning);
	}

	private BitmapFont(int mode, Image sprite, int height, int spacing,
			byte spacingAdjust, int glyphCount, int cellWidth, int columns, int[][] glyphs,
			boolean kerning) {
		this.mode = mode;
		this.sprite = sprite;
		this.height = height;
		this.spacing = spacing;
		// Case 0 falls through into case 1, so a uniform font also stores glyphs and kerning,
		// which createUniform passes as null and false.
		switch (this.mode) {
		case 0:
			this.cellWidth = cellWidth;
			this.columns = columns;
		case 1:
			this.glyphs = glyphs;
			this.kerning = kerning;
			break;
		}
	}

	public final void drawText(Graphics g, byte[] bytes, int idx, int len,
			int x, int y, int alignment) {
		// From here on len counts only bytes before the first negative byte and before the array
		// end.
		len = countVisibleChars(bytes, idx, len);

		int curIdx = idx >= 0 ? idx : 0;
		int nextX = x;

		nextX = alignX(bytes, curIdx, len, nextX, alignment);
		// alignment takes the Graphics anchor bits; glyphs are then drawn from their top left.
		if ((alignment & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if ((alignment & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		// current input byte (bytes[curIdx])
		int curByte = 0;
		int prevByte = 0;
		int pairOffset = 0;
		switch (mode) {
		default:
			break;

		case 0: {
			// Mode 0 places glyph i at x + i * advance. With cellWidth 6 and spacing 1, the third
			// glyph lands at x + 14.
			int advance = cellWidth + spacing;
			for (int i = 0; i < len; i++) {
				drawFrame(g, bytes[curIdx++], nextX + i * advance, y);
			}
		}
			break;
		case 1: {
			// pairOffset keeps its last value, so without kerning it stays 0. The pair offset moves
			// this glyph and stays in nextX, so later glyphs remain shifted too.
			int curWidth = 0;
			for (int i = 0; i < len; i++) {
				curByte = bytes[curIdx++];
				if (i > 0) {
					// curIdx was already incremented past the current byte, so the previous byte
					// is two back.
					prevByte = bytes[curIdx - 2];
					if (kerning) {
						pairOffset = getKerning(prevByte, curByte);
					}
				}
				curWidth = getFrameWidth(curByte);
				drawFrame(g, curByte, nextX + pairOffset, y);
				// Example: width 5, pairOffset -1 and spacing 1 move the pen 5 pixels.
				nextX += (curWidth + pairOffset + spacing);
			}
		}
			break;
		}
	}

	public final void drawFrame(Graphics g, int glyph, int x, int y) {
		// Unlike getFrameWidth, this does no range check, so in mode 1 glyph must be a valid row
		// index.
		int width = mode == 0 ? cellWidth : glyphs[glyph][2];
		if (mode == 0) {
			// columns is the number of cells per sheet row. With 10 columns, glyph 13 is at
			// column 3, row 1.
			int column = glyph % columns;
			int row = glyph / columns;
			g.drawRegion(sprite, cellWidth * column, height * row, width, height, 0, x, y,
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawRegion(sprite, glyphs[glyph][0], glyphs[glyph][1], width, height, 0, x,
					y, Graphics.TOP | Graphics.LEFT);
		}

	}

	public final int getFrameWidth(int glyph) {
		int width = 0;
		// Negative codes measure as 0, and so do codes past glyphs in mode 1.
		if (glyph >= 0) {
			if (mode == 0) {
				width = cellWidth;
			} else if (glyph < glyphs.length) {
				width = glyphs[glyph][2];
			}
		}

		return width;
	}

	public final int getStringWidth(String s) {
		if (mode == 0) {
			if (s.length() == 0) {
				return 0;
			}
			// Example: 3 chars, cellWidth 6, spacing 1 gives 3 * 7 - 1 = 20.
			return s.length() * (cellWidth + spacing) - spacing;
		}

		int totalWidth = 0;
		int length = s.length();
		if (length == 0) {
			return 0;
		}
		// current input char (s.charAt(i))
		int curChar = 0;
		int prevChar = 0;
		int pairOffset = 0;
		int curWidth;
		for (int i = 0; i < length; i++) {
			// The char value itself is the glyph code, so chars past the glyph table measure 0
			// wide.
			curChar = s.charAt(i);
			if (i > 0) {
				prevChar = s.charAt(i - 1);
				if (kerning) {
					pairOffset = getKerning(prevChar, curChar);
				}
			}
			curWidth = getFrameWidth(curChar);
			totalWidth += (curWidth + pairOffset + spacing);
		}

		return totalWidth - spacing;
	}

	public final int getTextWidth(byte[] bytes, int idx, int len) {
		if (mode == 0) {
			if (len == 0) {
				return 0;
			}
			// Mode 0 takes len as given, while the mode 1 loop below stops at the first negative
			// byte.
			return len * (cellWidth + spacing) - spacing;
		}

		int totalWidth = 0;
		if (len == 0) {
			return 0;
		}
		// current input byte (bytes[idx])
		int curByte = 0;
		int prevByte = 0;
		int pairOffset = 0;
		int curWidth = 0;
		// Both the counter and idx advance, so bytes[idx - 1] below is the previous byte.
		for (int i = 0; i < len && bytes[idx] >= 0; i++, idx++) {
			curByte = bytes[idx];
			if (i > 0) {
				prevByte = bytes[idx - 1];
				if (kerning) {
					pairOffset = getKerning(prevByte, curByte);
				}
			}
			curWidth = getFrameWidth(curByte);
			totalWidth += (curWidth + pairOffset + spacing);
		}

		return totalWidth - spacing;
	}

	public final int alignX(byte[] bytes, int offset, int len, int x,
			int alignment) {
		// RIGHT subtracts the full width and HCENTER subtracts half of it. Any other anchor leaves
		// x unchanged.
		if ((alignment & Graphics.RIGHT) != 0) {
			x -= getTextWidth(bytes, offset, len);
		} else if ((alignment & Graphics.HCENTER) != 0) {
			x -= getTextWidth(bytes, offset, len) >> 1;
		}
		return x;
	}

	public final int countVisibleChars(byte[] bytes, int idx, int len) {
		int i = 0;

		// Counts the leading non-negative bytes that lie within both len and the array.
		for (; i < len && idx + i < bytes.length && bytes[idx + i] >= 0; i++) {
		}

		if (i < len) {
			len = i;
		}
		// Example: length 10, idx 4, len 8, all non-negative. The loop stops at i = 6, so len = 6,
		// and 4 + 6 is not below 10, so 10 - 4 = 6 is returned.
		return idx + len < bytes.length ? len : bytes.length - idx;
	}

	public final int getKerning(int first, int second) {
		int kerning = 0;

		// Codes 81..106 map down to 32..57, so they share the rules for the first glyph. The
		// second glyph is not remapped.
		if (first >= 81 && first <= 106) {
			first -= 49;
		}

		if (mode == 0) {
			return 0;
		}

		// Only the listed pairs get -1 or -2; every other pair gets 0.
		switch (first) {
		case 43:
		case 32:
			switch (second) {
			case 51:
			case 56:
				kerning = -2;
				break;
			case 34:
			case 38:
			case 53:
				kerning = -1;
				break;
			}

			break;
		case 35:
		case 50:
			switch (second) {
			case 51:
			case 53:
			case 56:
				kerning = -1;
				break;
			}
			break;
		case 47:
		case 51:
		case 56:
			switch (second) {
			case 32:
			case 23:
			case 21:
			case 41:
				kerning = -2;
				break;
			}
			break;
		}

		return kerning;
	}

	/**
	 * Uses a palette of four zeros and no kerning.
	 */
	public static final BitmapFont loadFont(ResourceSource reader, int resource, int spacing) {
		return loadFontWithPalette(reader, resource, spacing, new int[] { 0, 0, 0, 0 },
				false);
	}

	public static final BitmapFont loadFontWithPalette(ResourceSource reader,
			int resource, int spacing, int[] palette, boolean kerning) {
		DataInputStream is = null;
		try {
			is = new DataInputStream(reader.open(resource));
			// Header order: image index, mode, line height (shorts), a spacing byte and a glyph
			// count. Mode 0 then has cell width and columns; mode 1 has three shorts per glyph.
			short imageIndex = is.readShort();
			int imageResource = ImageIndex.indexTable[imageIndex];
			short glyphMode = is.readShort();
			short lineHeight = is.readShort();
			// The image is loaded before the mode is checked, so an invalid mode still loads it.
			Image img = reader.loadImage(imageResource);
			if (glyphMode != 0 && glyphMode != 1) {
				return null;
			}

			byte spacingAdjust = is.readByte();
			short glyphCount = is.readShort();

			switch (glyphMode) {
			case 0: {
				int cellWidth = is.readShort();
				int columns = is.readShort();

				return createUniform(img, lineHeight, spacing, spacingAdjust,
						glyphCount, cellWidth, columns);
			}
			case 1:
				int[][] glyphs = new int[glyphCount][3];
				for (int glyphIdx = 0; glyphIdx < glyphCount; glyphIdx++) {
					for (int k = 0; k < 3; k++) {
						glyphs[glyphIdx][k] = is.readShort();
					}

				}

				return createVariable(img, lineHeight, spacing, spacingAdjust,
						glyphCount, glyphs, kerning);
			default:
				return null;
			}
		} catch (IOException ex) {
		} finally {
			try {
				// The finally block runs after each return inside the try, so the stream is closed
				// on success too.
				is.close();
			} catch (IOException ex) {
			}
		}
		// Reached after an IOException is caught in the try.
		return null;
	}
}
