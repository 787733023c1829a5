/*
 * start fills in the actor, update advances its clock and ends its dying, and onHit lowers its
 * health. When update clears active, isFree becomes true and the slot can be spawned into again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy soldier. It stands where it was made, is hit by blasts and dies; a passive one has
 * retreated into cover (state 6). States: 0 standing, 4 dying, 5 gone, 6 retreating.
 */
public final class Enemy extends Actor {
  /** Puts this enemy into the level; its type also sets its health, 100 per type. */
  final void start(int type, int x, int y, int routeId, int routeIndex) {
    this.kind = (short) type;
    moveTo(x, y);
    this.routeId = routeId;
    this.routeIndex = routeIndex;
    // Type 3 gives 300 health; type 0 starts with none, so isDead is already true.
    this.budget = this.maxBudget = 100 * type;
    this.state = 0;
    this.stateTime = 0;
    this.visible = true;
    this.active = true;
    setBounds(-5, -14, 10, 14);
  }

  /** A dying enemy is gone after 800 ms. */
  final void update(int ms) {
    this.stateTime += ms;
    // stateTime runs in every state but only ends state 4. It counts from the killing hit, since
    // onHit ignores any later ones.
    if (this.state == 4 && this.stateTime > 800) {
      this.state = 5;
      this.active = false;
    }
  }

  public final void setPassive(boolean passive) {
    this.state = passive ? 6 : 0;
  }

  public final void setMode(byte mode) {
    this.state = mode;
  }

  /** Ends the way here: the enemy stands at this spot. */
  public final void onStop() {
    this.state = 0;
    this.stateTime = 0;
  }

  /**
   * An enemy in cover is reached only by a blast right beside it: at most 24 pixels away across
   * plus down. A blast 20 right and 10 down of it (30) passes over it.
   */
  public final boolean isCovered(int x, int y) {
    // This is the Manhattan distance in whole pixels; outside cover the result is always false.
    return this.state == 6
        && Math.abs((x - this.posX) >> 16) + Math.abs((y - this.posY) >> 16) > 24;
  }

  /** A hit brings the enemy out of cover; one that takes its last health starts to die. */
  public final void onHit(int damage, int type, Actor hitter) {
    if (this.state != 4 && this.state != 5) {
      this.budget -= damage;
      // An enemy with 300 health hit for 120 is left with 180 and state 0; a further 200 gives -20
      // and state 4. Either way, a retreating enemy leaves cover.
      this.state = this.budget <= 0 ? 4 : 0;
      this.stateTime = 0;
    }
  }

  final void paint(Graphics g) {
    paintBox(g, this.state == 4 ? 0x602020 : this.state == 6 ? 0xa06060 : 0xe03030);
  }
}
