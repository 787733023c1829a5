/*
 * Holds the state every actor shares and runs the geometry tests on it. Positions are 16.16 and
 * are cut to whole pixels before any test, so distances, box overlaps and point-in-box checks all
 * work on pixels. A subclass sets its box once with setBounds, moves with moveTo and answers hits
 * through onHit. Each subclass gives the state numbers its own meaning, and it may override
 * isFinished, isWaiting and isRetreating to match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything that lives in the World: the player, enemies and units. Positions are 16.16 level
 * pixels; the box set by setBounds is in whole pixels from the position.
 */
public abstract class Actor {
  /**
   * jitter and paintBox both reach through this: jitter for the game's random numbers, paintBox
   * for the screen position.
   */
  public World world;
  public int posX;
  public int posY;
  public short kind;
  public int state;
  public int stateTime;
  public boolean visible;
  public boolean active;
  public int team;
  /**
   * These stay -1 until a layout or Enemy.start gives the actor a route and a place on it.
   */
  public int routeId = -1;
  public int routeIndex = -1;
  public int spawnX;
  public int spawnY;
  /**
   * The actor's health: onHit takes damage from it, and isDead is true at 0 or below.
   */
  public int budget;
  public int maxBudget;
  public SoundPlayer sprite;
  /** Paint order: lower layers are drawn first, under the others. */
  public int layer;
  private int boxX;
  private int boxY;
  private int boxWidth;
  private int boxHeight;

  public abstract void onHit(int damage, int type, Actor hitter);

  public final void setLayer(int layer) {
    this.layer = layer;
  }

  public final void setBounds(int x, int y, int width, int height) {
    this.boxX = x;
    this.boxY = y;
    this.boxWidth = width;
    this.boxHeight = height;
  }

  public final void moveTo(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  /** Whether other is at most range (16.16) away; 100 << 16 reaches (60, 80) from (0, 0). */
  public final boolean inRange(Actor other, int range) {
    // >> 16 floors, so half a pixel to the left becomes -1. A range under one pixel becomes 0, and
    // then only the same pixel passes.
    int dx = (other.posX - this.posX) >> 16;
    int dy = (other.posY - this.posY) >> 16;
    range >>= 16;
    return dx * dx + dy * dy <= range * range;
  }

  /** Whether this actor's box shares a pixel with the box at (x, y), w by h pixels. */
  public final boolean blocks(int x, int y, int w, int h) {
    int left = (this.posX >> 16) + this.boxX;
    int top = (this.posY >> 16) + this.boxY;
    // Edges are half-open: a box 10 wide at left 10 covers 10 to 19, so a box starting at 20 does
    // not touch it.
    return left < x + w && x < left + this.boxWidth && top < y + h && y < top + this.boxHeight;
  }

  public final boolean overlaps(Actor other) {
    // Tests this actor's box against other's box, so the same edge rule holds both ways.
    return other.blocks((this.posX >> 16) + this.boxX, (this.posY >> 16) + this.boxY,
        this.boxWidth, this.boxHeight);
  }

  /** Whether this actor's position lies in the box at (x, y), w by h pixels. */
  public final boolean isInRect(int x, int y, int w, int h) {
    int px = this.posX >> 16;
    int py = this.posY >> 16;
    // The right and bottom edges are left out: x + w itself is outside.
    return px >= x && px < x + w && py >= y && py < y + h;
  }

  /** A free actor is not in use: the world may spawn into it. */
  public final boolean isFree() {
    // Enemy.update clears active once an enemy is gone, which hands its slot back.
    return !this.active;
  }

  /** Actors that blasts hit die slowly and leave a wreck (Unit states 4 and 5). */
  public final boolean isDying() {
    return isUnitKind(this.kind);
  }

  public final boolean isDead() {
    return this.budget <= 0;
  }

  public boolean isFinished() {
    return this.state == 5;
  }

  public boolean isWaiting() {
    return this.state == 4;
  }

  public boolean isRetreating() {
    return this.state == 6;
  }

  /** base give or take spread: jitter(6000, 1500) lies between 4500 and 7500. */
  public final int jitter(int base, int spread) {
    // Both ends are included, as Font.random picks them.
    return base + this.world.game.random(-spread, spread);
  }

  /**
   * The unit kinds that blasts hit: mortars, turrets, spawners, mines and barrels. Not grenades
   * (-3): a grenade's blast would hit the grenade itself, whose state is still the old one while
   * its setState(2) runs, and set it off again without end.
   */
  public static final boolean isUnitKind(int kind) {
    switch (kind) {
    case 30:
    case 31:
    case 33:
    case 34:
    case 35:
    case 38:
    case 39:
    case 40:
    case 50:
      return true;
    }
    return false;
  }

  /** Draws the actor's box in one colour, for actors with no sprite. */
  final void paintBox(Graphics g, int color) {
    g.setColor(color);
    // The box offsets are added to the screen position World gives for posX and posY.
    g.fillRect(this.world.screenX(this.posX) + this.boxX, this.world.screenY(this.posY) + this.boxY,
        this.boxWidth, this.boxHeight);
  }
}
