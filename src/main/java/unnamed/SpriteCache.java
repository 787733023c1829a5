/*
 * Builds an index from sprite id to row offset once, then answers each sprite's box, timing and
 * anchors by fixed offsets from its row, loads sheet images on demand, and draws frames as regions
 * of them. SoundPlayer reads frame count and time through the package-private getters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites and their animations (one id names both), read from the sprite table, resource 5. Each
 * row is: id, image number, x and y of the box's top left from the sprite's position, width,
 * height, frame count, ms per frame, anchor count, then x and y of each anchor. Every frame of a
 * sprite has the same box; frame k is cut from its image at (k * width, 0). An image is drawn only
 * once loadSprite has loaded it.
 */
public final class SpriteCache {
  private final int[] data;
  /**
   * Row start in data for each sprite id, so ids must stay below 560.
   */
  private final int[] rows = new int[560];
  /**
   * One slot per image number, filled lazily by loadSprite and shared by every sprite cut from
   * that image.
   */
  private final Image[] images = new Image[ImageIndex.indexTable.length];

  public SpriteCache(int[] data) {
    this.data = data;
    // Rows differ in length, 9 fixed numbers plus two per anchor, so each step reads the anchor
    // count at offset 8: a row with 2 anchors is 13 numbers long.
    for (int i = 0; i < data.length; i += 9 + 2 * data[i + 8]) {
      this.rows[data[i]] = i;
    }
  }

  public final SoundPlayer newAnimation() {
    return new SoundPlayer(this);
  }

  /** Loads the image that sprite id is cut from, unless it is loaded already. */
  public final void loadSprite(ResourceSource source, int id) {
    int image = this.data[this.rows[id] + 1];
    if (this.images[image] == null) {
      this.images[image] = source.loadImage(ImageIndex.indexTable[image]);
    }
  }

  public final void drawSprite(Graphics g, int id, int x, int y) {
    drawSprite(g, id, 0, x, y);
  }

  public final void drawSprite(Graphics g, int id, int frame, int x, int y) {
    int row = this.rows[id];
    Image image = this.images[this.data[row + 1]];
    // A sprite whose image was never loaded is skipped and draws nothing.
    if (image != null) {
      int width = this.data[row + 4];
      // Transform 0 draws the region unflipped; the box offsets at row + 2 and row + 3 shift it
      // from the given position.
      g.drawRegion(image, frame * width, 0, width, this.data[row + 5], 0,
          x + this.data[row + 2], y + this.data[row + 3], Graphics.TOP | Graphics.LEFT);
    }
  }

  /** Draws the frame player shows; a player that has played nothing draws nothing. */
  public final void drawFrame(Graphics g, SoundPlayer player, int x, int y) {
    if (player.animation >= 0) {
      drawSprite(g, player.animation, player.current, x, y);
    }
  }

  public final int getSpriteHeight(int id, int frame) {
    return frameHeight(id, frame);
  }

  /**
   * The frame argument is not read here or in the getters below, since every frame shares one box.
   */
  public final int frameX(int anim, int frame) {
    return this.data[this.rows[anim] + 2];
  }

  public final int frameY(int anim, int frame) {
    return this.data[this.rows[anim] + 3];
  }

  public final int frameWidth(int anim, int frame) {
    return this.data[this.rows[anim] + 4];
  }

  public final int frameHeight(int anim, int frame) {
    return this.data[this.rows[anim] + 5];
  }

  final int frameCount(int anim) {
    return this.data[this.rows[anim] + 6];
  }

  final int frameTime(int anim) {
    return this.data[this.rows[anim] + 7];
  }

  public final int anchorCount(int anim, int frame) {
    return this.data[this.rows[anim] + 8];
  }

  public final int anchorX(int anim, int frame, int i) {
    return this.data[this.rows[anim] + 9 + 2 * i];
  }

  public final int anchorY(int anim, int frame, int i) {
    return this.data[this.rows[anim] + 10 + 2 * i];
  }
}
