/*
 * update reads the held-key bits to take a walking step, counts down a death, and keeps the player
 * within the level's bounds. fire spawns a thrown unit through World, and onHit takes health only
 * while the player is alive. facingX and facingY carry the last walking direction over to fire.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The player: walks with the direction keys and throws with fire. States: 0 alive, 4 dying
 * (waiting), 5 finished, when the game goes back to the title.
 */
public final class Player extends Actor {
  /** 60 pixels a second, in 16.16 per ms. */
  private static final int SPEED = 3932;
  /** A throw flies 0.1 pixel a ms (16.16) for 600 ms: 60 pixels, beyond a grenade's blast. */
  private static final int THROW_SPEED = 6554;

  public Trigger trigger = new Trigger();
  /**
   * Starts facing right, so a throw made before any walking goes right.
   */
  private int facingX = 1;
  private int facingY;

  /** Makes the player whole again, with 3000 health and no bombs. */
  final void reset() {
    this.state = 0;
    this.stateTime = 0;
    this.budget = this.maxBudget = 3000;
    this.visible = true;
    this.active = true;
    this.trigger.type = 0;
    this.trigger.count = 0;
    setBounds(-6, -16, 12, 16);
  }

  /**
   * keys is Font's flags word: bit (1 << Canvas.LEFT) is set while left is held. Holding right and
   * down walks down-right; the player stays inside the level.
   */
  final void update(int ms, int keys) {
    this.stateTime += ms;
    // Dying lasts 1500 ms from the killing hit; after that the player is hidden.
    if (this.state == 4 && this.stateTime > 1500) {
      this.state = 5;
      this.visible = false;
    }
    // Opposite keys cancel: holding both left and right gives 0.
    int dx = (keys >> Canvas.RIGHT & 1) - (keys >> Canvas.LEFT & 1);
    int dy = (keys >> Canvas.DOWN & 1) - (keys >> Canvas.UP & 1);
    // Facing changes only while walking, so it is kept after the keys are let go.
    if (this.state == 0 && (dx != 0 || dy != 0)) {
      this.facingX = dx;
      this.facingY = dy;
      Sequence seq = this.world.sequences.getView(this.world.level);
      // At 30 ms a step is 30 * 3932 = 117960, about 1.8 pixels. Each axis is held between 0 and
      // the content size.
      moveTo(MathUtil.clamp(0, seq.contentWidth << 16, this.posX + dx * SPEED * ms),
          MathUtil.clamp(0, seq.contentHeight << 16, this.posY + dy * SPEED * ms));
    }
  }

  /** Throws a time bomb while the trigger holds some, else a grenade, the way the player faces. */
  final void fire() {
    if (this.state == 0) {
      int kind = -3;
      if (this.trigger.type == 2 && this.trigger.count > 0) {
        kind = -6;
        this.trigger.count--;
      }
      int id = this.world.spawn(kind, this.posX, this.posY);
      // A negative id means nothing was spawned, and the throw is skipped.
      if (id >= 0) {
        this.world.unitAt(id).launch(this.facingX * THROW_SPEED, this.facingY * THROW_SPEED, 65536,
            600, 24);
      }
    }
  }

  public final boolean isHidden() {
    return !this.visible;
  }

  public final void onHit(int damage, int type, Actor hitter) {
    // Hits while dying or finished are ignored.
    if (this.state == 0) {
      this.budget -= damage;
      if (this.budget <= 0) {
        this.state = 4;
        this.stateTime = 0;
      }
    }
  }

  final void paint(Graphics g) {
    paintBox(g, this.state == 0 ? 0x3060ff : 0x203060);
  }
}
