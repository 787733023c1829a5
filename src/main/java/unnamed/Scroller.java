/*
 * Reads its numbers in place from a shared layout array, starting at start, and never copies them.
 * scroll advances the clock up to the duration, and getX and getY interpolate between the two
 * points from that clock. sprites and input must be set before scroll or paint runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A point that moves in a straight line across a view's content in a set time, with the sprites
 * that the content shows. In the layout file: x0 y0 x1 y1 duration music, the sprite count, then
 * id x y of each sprite.
 */
public final class Scroller {
  public SpriteCache sprites;
  public InputHandler input;
  private final int[] data;
  private final int start;
  private boolean active;
  private int time;

  public Scroller(int[] data, int start) {
    this.data = data;
    this.start = start;
  }

  /** An active scroller holds its own music while it runs; the menu holds the music itself. */
  public final void setActive(boolean active) {
    this.active = active;
  }

  public final void scroll(int ms) {
    // Time stops at the duration, so isDone stays true and getX rests at x1.
    this.time = Math.min(this.time + ms, this.data[this.start + 4]);
    // Holds the music only when another sound is playing as music, so it is not restarted every
    // tick.
    if (this.active && !this.input.isHeld(this.data[this.start + 5])) {
      this.input.hold(this.data[this.start + 5]);
    }
  }

  /** From x0 to x1 over the duration: 0 to 200 in 4000 ms is at 50 after 1000 ms. */
  public final int getX() {
    return this.data[this.start] + (this.data[this.start + 2] - this.data[this.start]) * this.time
        / this.data[this.start + 4];
  }

  public final int getY() {
    return this.data[this.start + 1]
        + (this.data[this.start + 3] - this.data[this.start + 1]) * this.time
        / this.data[this.start + 4];
  }

  public final boolean isDone() {
    return this.time >= this.data[this.start + 4];
  }

  /** Draws the content with its top left corner at (x, y). */
  public final void paint(Graphics g, int x, int y) {
    // Sprites start seven numbers in, three numbers per sprite.
    for (int i = this.start + 7; i < this.start + 7 + 3 * this.data[this.start + 6]; i += 3) {
      this.sprites.drawSprite(g, this.data[i], x + this.data[i + 1], y + this.data[i + 2]);
    }
  }
}
