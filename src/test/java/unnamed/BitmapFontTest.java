/*
 * Loads fonts from the game's shared sprite sheet and checks text widths, kerning, the
 * negative-byte end of text and the rejection of malformed font resources, then draws numbers and
 * reads pixels back to see where anchors put them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public final class BitmapFontTest {
  /**
   * Each test gets its own game, whose sheet and fonts it reads.
   */
  private final Font game = Emulator.newGame();

  @Test
  public void theShippedFontsLoadInBothModesAndBadFilesGiveNull() {
    // Font 0 is uniform: 3 cells 7 wide with spacing 1 give 3 * 8 - 1 = 23.
    assertEquals(23, this.game.getFont(0).getTextWidth(new byte[] { 40, 41, 42 }, 0, 3));
    // Font 1 is variable: digits (codes under 32) are 5 wide, letters 6.
    assertEquals(5 + 1 + 6, this.game.getFont(1).getTextWidth(new byte[] { 3, 40 }, 0, 2));
    assertEquals(10, this.game.getFont(1).height);
    // Resource 34 has mode 7, resource 35 ends after two of its 107 glyphs.
    assertNull(BitmapFont.loadFont(this.game.spriteSheet, 34, 1));
    assertNull(BitmapFont.loadFont(this.game.spriteSheet, 35, 1));
  }

  @Test
  public void kerningAndTheNegativeByteShortenTheText() {
    BitmapFont kerned = BitmapFont.loadFontWithPalette(this.game.spriteSheet, 1, 1, new int[4],
        true);
    // A then T (32, 51) come 2 closer; so do a then T, since a (81) folds onto A.
    assertEquals(7 + 7 - 2 - 1, kerned.getTextWidth(new byte[] { 32, 51 }, 0, 2));
    assertEquals(7 + 7 - 2 - 1, kerned.getTextWidth(new byte[] { 81, 51 }, 0, 2));
    // Font 1 as the game loads it keeps the full width of the same pair.
    assertEquals(7 + 7 - 1, this.game.getFont(1).getTextWidth(new byte[] { 32, 51 }, 0, 2));
    // A negative byte ends the text: only two of the four glyphs count.
    byte[] cut = { 32, 32, -1, 32 };
    assertEquals(2, kerned.countVisibleChars(cut, 0, 4));
    // 13 is the two counted glyphs, 7 + 7 - 1, since A then A is not a kerned pair.
    assertEquals(13, kerned.getTextWidth(cut, 0, 4));
  }

  @Test
  public void anchorsPlaceTheTextAsDrawn() {
    // "33" in font 2 is 4 + 1 + 4 = 9 wide: right-aligned at 100 it covers 91..99.
    Image image = Image.createImage(176, 40);
    Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 176, 40);
    // This drawString takes a number, 33, not text.
    this.game.drawString(g, 33, this.game.getFont(2), 100, 0, Graphics.RIGHT);
    this.game.drawString(g, 33, this.game.getFont(2), 100, 20, Graphics.HCENTER);
    int[] row = new int[176];
    image.getRGB(row, 0, 176, 0, 2, 176, 1);
    // Row 2 crosses the glyphs: white at 91 and 99 and black at 100 bound the right-aligned text,
    // and 95 is the gap between the two 4-wide digits.
    assertEquals(0xffffffff, row[91]);
    assertEquals(0xffffffff, row[99]);
    assertEquals(0xff000000, row[100]);
    assertEquals(0xff000000, row[95]);
    image.getRGB(row, 0, 176, 0, 22, 176, 1);
    // Centred at 100, the 9 pixels run from 96 to 104, so 95 is just outside on the left and 105
    // on the right.
    assertEquals(0xff000000, row[95]);
    assertEquals(0xffffffff, row[96]);
    assertEquals(0xffffffff, row[104]);
    assertEquals(0xff000000, row[105]);
  }
}
