/*
 * Each tick moves the player (unless an actor holds the camera), the active enemies and units,
 * takes landed pickups, then centres the camera and counts down shake and flash; paint redraws
 * everything in layer order. Enemies and units are fixed pools reused through isFree, spawn and
 * create, so nothing is allocated during play. Units call back into the world for score, effects,
 * focus and drawing, and the drawing helpers use the Graphics kept from the latest paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen (Font's screen 2): the level, the player, and fixed pools of enemies and units.
 * The level file (resource 21, see Sequence) places the units. The level ends when the player is
 * done for, or when a drop or wave zone is entered with no enemy left (Unit kinds 70 and 72); the
 * game then goes back to the title.
 */
public final class World extends BaseScreen {
  /**
   * Layout resource handed to createView each time the level is entered.
   */
  private static final int LEVEL = 21;

  public SpriteCache map;
  public ViewManager sequences;
  public int level;
  public Player player = new Player();
  public Enemy[] enemies = new Enemy[32];
  public Unit[] units = new Unit[96];
  /** While set, the camera shows this actor, the player stands still and only some units move. */
  public Actor focus;
  public int score;
  public int nextSpawnType = 18;
  private Graphics graphics;
  /**
   * Scratch array for sorting visible units by layer each paint, as large as the pool so it cannot
   * overflow.
   */
  private final Unit[] order = new Unit[this.units.length];
  /**
   * Milliseconds left; both keep falling below zero, and only a positive value has any effect.
   */
  private int shakeTime;
  private int flashTime;

  public World(Font game) {
    super(game);
    this.map = game.spriteCache;
    this.sequences = game.views;
    this.player.world = this;
    for (int i = 0; i < this.enemies.length; i++) {
      this.enemies[i] = new Enemy();
      this.enemies[i].world = this;
    }
    for (int i = 0; i < this.units.length; i++) {
      this.units[i] = new Unit();
      this.units[i].world = this;
    }
  }

  /** Starts the level afresh. The right soft key (action 4) goes back to the menu. */
  public final void enter() {
    for (int i = 0; i < this.enemies.length; i++) {
      this.enemies[i].active = false;
    }
    for (int i = 0; i < this.units.length; i++) {
      this.units[i].active = false;
      this.units[i].target = null;
    }
    this.focus = null;
    this.score = 0;
    this.player.reset();
    // The view index kept in level is what every camera and screen-position lookup uses.
    this.level = this.sequences.createView(LEVEL, this);
    this.game.setAction(0, 4);
  }

  public final void exit() { /* empty */ }

  public final void suspend() { /* empty */ }

  public final void tick(int ms) {
    if (this.focus == null) {
      this.player.update(ms, this.game.flags);
    }
    for (int i = 0; i < this.enemies.length; i++) {
      if (this.enemies[i].active) {
        this.enemies[i].update(ms);
      }
    }
    for (int i = 0; i < this.units.length; i++) {
      Unit unit = this.units[i];
      if (unit.active) {
        if (this.focus != null) {
          // While focused, units go through updateIfActive rather than update.
          unit.updateIfActive(ms);
        } else {
          unit.update(ms);
        }
        // Dropped pickups (kinds -12..-7) are taken once they have landed (state 0).
        if (unit.kind >= -12 && unit.kind <= -7 && unit.isIdle() && this.player.overlaps(unit)) {
          collect(unit);
        }
      }
    }
    // The camera keeps the target in the middle of the screen but stays over the level.
    Sequence seq = this.sequences.getView(this.level);
    Actor target = primaryTarget();
    // Camera values are 16.16: the shift binds after the subtraction, so the limit is (level size
    // - screen size) in pixels shifted up. With a level 480 wide and a screen 176 wide, camera x
    // stays within 0..304 pixels.
    seq.cameraX = MathUtil.clamp(0, seq.contentWidth - this.game.getWidth() << 16,
        target.posX - (this.game.centerX() << 16));
    seq.cameraY = MathUtil.clamp(0, seq.contentHeight - this.game.getHeight() << 16,
        target.posY - (this.game.centerY() << 16));
    this.shakeTime -= ms;
    this.flashTime -= ms;
    // A fresh offset between -3 and 3 on each axis every tick makes the view jitter, and it
    // returns to 0 once the time runs out.
    seq.viewX = this.shakeTime > 0 ? this.game.random(-3, 3) : 0;
    seq.viewY = this.shakeTime > 0 ? this.game.random(-3, 3) : 0;
    // Checked after all moves and the camera update, so the finishing tick is complete before the
    // screen changes.
    if (this.player.isFinished()) {
      advance();
    }
  }

  public final void handleKey(int mask, int keyCode) {
    if (keyCode == 4) {
      this.game.goBack();
    } else if (keyCode == Canvas.FIRE && this.focus == null) {
      this.player.fire();
    }
  }

  /**
   * Draws the ground, then units by layer with the enemies and the player between layers 0 and 1,
   * then the bombs' countdown bars, the score (top left) and the bombs in hand (top right).
   */
  public final void paint(Graphics g) {
    this.graphics = g;
    Sequence seq = this.sequences.getView(this.level);
    g.setColor(0);
    g.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
    g.setColor(0x506838);
    // Only the level's own rectangle gets the ground colour, so beyond its edges the screen stays
    // black.
    g.fillRect(screenX(0), screenY(0), seq.contentWidth, seq.contentHeight);
    int count = 0;
    for (int i = 0; i < this.units.length; i++) {
      Unit unit = this.units[i];
      if (unit.active && unit.visible) {
        int k = count++;
        // Insertion sort by layer: only strictly greater layers move up, so equal layers keep pool
        // order, and units at -1000 from attach come first.
        for (; k > 0 && this.order[k - 1].layer > unit.layer; k--) {
          this.order[k] = this.order[k - 1];
        }
        this.order[k] = unit;
      }
    }
    int next = 0;
    // next carries over into the later loop, so each sorted unit is painted exactly once.
    for (; next < count && this.order[next].layer <= 0; next++) {
      this.order[next].paint(g);
    }
    for (int i = 0; i < this.enemies.length; i++) {
      if (this.enemies[i].active) {
        this.enemies[i].paint(g);
      }
    }
    this.player.paint(g);
    for (; next < count; next++) {
      this.order[next].paint(g);
    }
    for (int i = 0; i < this.units.length; i++) {
      // Bars come after every sprite, so no unit covers them.
      if (this.units[i].active && this.units[i].kind == -6 && this.units[i].isTimed()) {
        this.units[i].paintBar(g);
      }
    }
    BitmapFont font = this.game.getFont(2);
    this.game.drawString(g, this.game.formatNumber(this.score), font, 2, 2,
        Graphics.TOP | Graphics.LEFT);
    this.game.drawString(g, this.game.formatNumber(this.player.trigger.count), font,
        this.game.getWidth() - 2, 2, Graphics.TOP | Graphics.RIGHT);
    // The flash is drawn after the score and hides it, but the hud still goes on top.
    if (this.flashTime > 0) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, this.game.getWidth(), this.game.getHeight());
    }
    this.game.paintHud(g);
  }

  /** Spawns a unit of kind at (x, y) into the first free unit; -1 when none is free. */
  public final int spawn(int kind, int x, int y) {
    for (int i = 0; i < this.units.length; i++) {
      if (this.units[i].isFree()) {
        Unit unit = this.units[i];
        unit.moveTo(x, y);
        // Route fields are cleared so a reused unit keeps nothing of a former route.
        unit.routeId = -1;
        unit.routeIndex = -1;
        unit.setKind(kind);
        return i;
      }
    }
    return -1;
  }

  public final Unit unitAt(int id) {
    return this.units[id];
  }

  /** Puts an enemy into the first free one; null when none is free. */
  public final Enemy create(int type, int x, int y, int routeId, int routeIndex) {
    for (int i = 0; i < this.enemies.length; i++) {
      if (this.enemies[i].isFree()) {
        this.enemies[i].start(type, x, y, routeId, routeIndex);
        return this.enemies[i];
      }
    }
    return null;
  }

  /** Lays the unit on the ground: under every other unit, mines included. */
  public final void attach(Unit unit) {
    unit.setLayer(-1000);
  }

  public final void detach(Unit unit) {
    unit.setLayer(0);
  }

  /** The unit's end: it lets go of its target, so the wave spawner may use its place again. */
  public final void release(Unit unit) {
    unit.target = null;
  }

  public final void award(int points) {
    this.score += points;
  }

  public final void setFocus(Actor actor) {
    this.focus = actor;
  }

  /** A bomb's blast signals -1, the only signal sent: the screen flashes white for 100 ms. */
  public final void signal(int code) {
    // The code is not read: any call flashes.
    this.flashTime = 100;
  }

  /** The view shakes by up to 3 pixels for 300 ms. */
  public final void shake() {
    this.shakeTime = 300;
  }

  /** Smoke (type 0) or blast debris (type 1) at level pixel (x, y), as a short-lived unit. */
  public final void addEffect(int x, int y, int type) {
    // Pixels are turned into 16.16 here; a full pool just drops the effect.
    spawn(type == 0 ? -2 : -1, x << 16, y << 16);
  }

  /**
   * Marks where a shell will land, at level pixel (x, y): a ring of radius 4 + 4 * level, so it
   * shrinks from 12 to 4 as the shell comes closer. Unit.paint calls it while the world paints.
   */
  public final void playEffect(int level, int x, int y) {
    int r = 4 + 4 * level;
    this.graphics.setColor(0xff2020);
    this.graphics.drawArc(screenX(x << 16) - r, screenY(y << 16) - r, 2 * r, 2 * r, 0, 360);
  }

  /** A line between two 16.16 level points, drawn while the world paints (a mortar's shot). */
  public final void drawLine(int x1, int y1, int x2, int y2) {
    this.graphics.setColor(0xffff80);
    this.graphics.drawLine(screenX(x1), screenY(y1), screenX(x2), screenY(y2));
  }

  /** Where a 16.16 level x is on the screen, as Unit.paint places units: origin + x - camera. */
  final int screenX(int x) {
    Sequence seq = this.sequences.getView(this.level);
    // Each term is shifted down on its own, dropping sub-pixel parts first: a unit at 100.5 px
    // with the camera at 20.75 px is drawn at 100 - 20 = 80.
    return seq.viewX + (x >> 16) - (seq.cameraX >> 16);
  }

  final int screenY(int y) {
    Sequence seq = this.sequences.getView(this.level);
    return seq.viewY + (y >> 16) - (seq.cameraY >> 16);
  }

  /** The player takes a pickup: kind -8 is three time bombs, any other one a point. */
  public final void collect(Unit unit) {
    if (unit.kind == -8) {
      this.player.trigger.type = 2;
      // count adds up over pickups, and type becomes 2 whatever was carried before.
      this.player.trigger.count += 3;
    } else {
      award(1);
    }
    unit.visible = false;
    // Hidden as well as deactivated, so it is neither painted nor taken again.
    unit.deactivate();
  }

  /** The player touched a mortar: it is knocked about (state 8) and then aims again. */
  public final void handleContact(Unit unit) {
    unit.setState(8);
  }

  /** Drops a pickup from 16 pixels up; it lands in 400 ms, and can then be taken. */
  public final void spawnPickup(int kind, int x, int y) {
    int id = spawn(kind, x, y);
    if (id >= 0) {
      unitAt(id).launch(0, 0, 65536, 400, 16);
    }
  }

  /** Whether the zone from (x1, y1) to (x2, y2) is clear of the player's position. */
  public final boolean isClear(int x1, int y1, int x2, int y2) {
    // The corners become a width and height: (10, 20) to (50, 80) is checked as 40 by 60 from (10,
    // 20).
    return !this.player.isInRect(x1, y1, x2 - x1, y2 - y1);
  }

  /** Whether no part of the player's box is in the area from (x1, y1) to (x2, y2). */
  public final boolean isAreaFree(int x1, int y1, int x2, int y2) {
    return !this.player.blocks(x1, y1, x2 - x1, y2 - y1);
  }

  /** Ready once no enemy is left standing. */
  public final boolean ready() {
    for (int i = 0; i < this.enemies.length; i++) {
      // Inactive slots and dead enemies are both passed over, so an empty pool counts as ready.
      if (this.enemies[i].active && !this.enemies[i].isDead()) {
        return false;
      }
    }
    return true;
  }

  /** The level is over: back to the menu's title. */
  public final void advance() {
    // Screen 1 is the menu; with these flags it resumes at the title, as WorldTest's last case
    // checks.
    this.game.titleRequested = true;
    this.game.introRequested = false;
    this.game.setScreen(1);
  }

  /** The actor the camera follows: the focus while there is one, else the player. */
  public final Actor primaryTarget() {
    return this.focus != null ? this.focus : this.player;
  }
}
