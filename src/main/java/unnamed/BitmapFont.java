package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws glyph strings from one sprite image. In mode 0 (invX), every glyph is a fixed-width cell
 * in a grid. In mode 1, each glyph's x, y and width come from arr. Glyph codes are byte values,
 * and a negative byte ends the visible run.
 */
public final class BitmapFont {
	private int invX;
	private Image sprite;
	public int height;
	public int spacing;
	private int invY;
	private int total;
	private boolean flag;
	private int[][] arr;

	public static final BitmapFont createUniform(Image image, int height,
			int spacing, byte flag, int total, int invX, int invY) {
		return new BitmapFont(0, image, height, spacing, flag, total, invX,
				invY, (int[][]) null, false);
	}

	public static final BitmapFont createVariable(Image image, int height,
			int spacing, byte flag, int total, int[][] arr, boolean flag2) {
		return new BitmapFont(1, image, height, spacing, flag, total, -1, -1,
				arr, flag2);
	}

	private BitmapFont(int invX, Image sprite, int height, int invY,
			byte spacing, int total, int flag, int invR, int[][] flag2,
			boolean arr) {
		this.invX = invX;
		this.sprite = sprite;
		this.height = height;
		this.spacing = invY;
		// Case 0 falls through into case 1, so a uniform font also stores arr and flag, which
		// createUniform passes as null and false.
		switch (this.invX) {
		case 0:
			this.invY = flag;
			this.total = invR;
		case 1:
			this.arr = flag2;
			this.flag = arr;
			break;
		}
	}

	public final void drawText(Graphics g, byte[] bytes, int idx, int len,
			int x, int y, int alignment) {
		// Width, alignment and drawing all use this shortened length, so they agree on where the
		// text stops.
		len = countVisibleChars(bytes, idx, len);

		int curIdx = idx >= 0 ? idx : 0;
		int nextX = x;

		nextX = alignX(bytes, curIdx, len, nextX, alignment);
		// The bits follow the MIDP anchor constants: 8 RIGHT, 1 HCENTER, 2 VCENTER, 32 BOTTOM.
		// Glyphs are then drawn with anchor 20 (TOP | LEFT).
		if ((alignment & 2) != 0) {
			y -= height >> 1;
		} else if ((alignment & 32) != 0) {
			y -= height;
		}
		// current input byte (bytes[curIdx])
		int curByte = 0;
		int prevIdx = 0;
		int kerning = 0;
		switch (invX) {
		default:
			break;

		case 0: {
			int invFlag = invY + spacing;
			for (int i = 0; i < len; i++) {
				int cdx = bytes[curIdx++];
				drawFrame(g, cdx, nextX + i * invFlag, y);
			}
		}
			break;
		case 1: {
			// kerning keeps its last value, so with flag false it stays 0. The pair offset moves
			// this glyph and stays in nextX, so later glyphs remain shifted too.
			int curWidth = kerning = prevIdx = curByte = 0;
			for (int i = 0; i < len; i++) {
				curByte = bytes[curIdx++];
				if (i > 0) {
					prevIdx = bytes[curIdx - 2];
					if (flag) {
						kerning = getKerning(prevIdx, curByte);
					}
				}
				curWidth = getFrameWidth(curByte);
				int newIdx = curByte;
				drawFrame(g, newIdx, nextX + kerning, y);
				nextX += (curWidth + kerning + spacing);
			}
		}
			break;
		}
	}

	public final void drawFrame(Graphics g, int idx, int x, int y) {
		int width = invX == 0 ? invY : arr[idx][2];
		if (invX == 0) {
			// total is the number of cells per sheet row. With total 10, glyph 13 is at column 3,
			// row 1.
			int sx = idx % total;
			int sy = idx / total;
			g.drawRegion(sprite, invY * sx, height * sy, width, height, 0, x, y,
					20);
		} else {
			g.drawRegion(sprite, arr[idx][0], arr[idx][1], width, height, 0, x,
					y, 20);
		}

	}

	public final int getFrameWidth(int idx) {
		int width = 0;
		// Negative codes measure as 0, and so do codes past arr in mode 1.
		if (idx >= 0) {
			if (invX == 0) {
				width = invY;
			} else if (idx < arr.length) {
				width = arr[idx][2];
			}
		}

		return width;
	}

	public final int getStringWidth(String s) {
		if (invX == 0) {
			if (s.length() == 0) {
				return 0;
			}
			return s.length() * (invY + spacing) - spacing;
		}

		int totalWidth = 0;
		int length = 0;
		if ((length = s.length()) == 0) {
			return 0;
		}
		// current input char (s.charAt(i))
		int curChar = 0;
		int prevIdx = 0;
		int kerning = 0;
		int curWidth;
		for (int i = 0; i < length; i++) {
			curChar = s.charAt(i);
			if (i > 0) {
				prevIdx = s.charAt(i - 1);
				if (flag) {
					kerning = getKerning(prevIdx, curChar);
				}
			}
			curWidth = getFrameWidth(curChar);
			totalWidth += (curWidth + kerning + spacing);
		}

		return totalWidth - spacing;
	}

	public final int getTextWidth(byte[] bytes, int idx, int len) {
		if (invX == 0) {
			if (len == 0) {
				return 0;
			}
			// Example: 3 glyphs with cell width 6 and spacing 1 give 3 * 7 - 1 = 20, since the
			// trailing gap is not counted.
			return len * (invY + spacing) - spacing;
		}

		int totalWidth = 0;
		int length = 0;
		if ((length = len) == 0) {
			return 0;
		}
		// current input byte (bytes[idx])
		int curByte = 0;
		int prevIdx = 0;
		int kerning = 0;
		int curWidth = 0;
		// This stops at the first negative byte, as countVisibleChars does, so alignX measures
		// exactly what drawText draws.
		for (int i = 0; i < len && bytes[idx] >= 0; i++, idx++) {
			curByte = bytes[idx];
			if (i > 0) {
				prevIdx = bytes[idx - 1];
				if (flag) {
					kerning = getKerning(prevIdx, curByte);
				}
			}
			curWidth = getFrameWidth(curByte);
			totalWidth += (curWidth + kerning + spacing);
		}

		return totalWidth - spacing;
	}

	public final int alignX(byte[] bytes, int offset, int len, int x,
			int alignment) {
		if ((alignment & 8) != 0) {
			x -= getTextWidth(bytes, offset, len);
		} else if ((alignment & 1) != 0) {
			x -= getTextWidth(bytes, offset, len) >> 1;
		}
		return x;
	}

	public final int countVisibleChars(byte[] bytes, int idx, int len) {
		int i = 0;

		for (; i < len && idx + i < bytes.length && bytes[idx + i] >= 0; i++) {
		}

		if (i < len) {
			len = i;
		}
		// The length is also capped at the array end: with length 5, idx 3 and len 4, this returns
		// 2.
		return idx + len < bytes.length ? len : bytes.length - idx;
	}

	public final int getKerning(int idx, int cdx) {
		int kerning = 0;

		// Codes 81..106 fold onto 32..57 so both ranges share one pair table. Only the first code
		// of the pair is folded; for example, 92 becomes 43.
		if (idx >= 81 && idx <= 106) {
			idx -= 49;
		}

		if (invX == 0) {
			return 0;
		}

		switch (idx) {
		case 43:
		case 32:
			switch (cdx) {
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
			switch (cdx) {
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
			switch (cdx) {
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

	public static final BitmapFont loadFont(ResourceSource reader, int i, int j) {
		return loadFontWithPalette(reader, i, j, new int[] { 0, 0, 0, 0 },
				false);
	}

	public static final BitmapFont loadFontWithPalette(ResourceSource reader,
			int i, int j, int palette[], boolean flag) {
		DataInputStream is = null;
		try {
			// The read order must match the file: short image index, short mode, short line
			// height, byte, short glyph count, then either two shorts or three shorts per glyph.
			is = new DataInputStream(reader.open(i));
			short spriteOffset = is.readShort();
			int spriteStride = ImageIndex.indexTable[spriteOffset];
			short glyphMode = is.readShort();
			short lineHeight = is.readShort();
			Image img = reader.loadImage(spriteStride);
			// The image is loaded before the mode is checked, so an unknown mode still loads it
			// before returning null.
			if (glyphMode != 0 && glyphMode != 1) {
				return null;
			}

			byte spacingAdjust = is.readByte();
			short glyphCount = is.readShort();

			switch (glyphMode) {
			case 0: {
				int cellWidth = is.readShort();
				int cellHeight = is.readShort();

				return createUniform(img, lineHeight, j, spacingAdjust,
						glyphCount, cellWidth, cellHeight);
			}
			case 1:
				int glyphPtr[][] = new int[glyphCount][3];
				for (int glyphIdx = 0; glyphIdx < glyphCount; glyphIdx++) {
					for (int k = 0; k < 3; k++) {
						short dword = is.readShort();
						// Each glyph's three values are its x, y and width in the sprite, in the
						// order drawFrame reads them.
						glyphPtr[glyphIdx][k] = (dword);
					}

				}

				return createVariable(img, lineHeight, j, spacingAdjust,
						glyphCount, glyphPtr, flag);
			default:
				return null;
			}
		} catch (IOException ex) {
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
			}
		}
		// A read error falls through to here, so callers must check for null.
		return null;
	}
}
