/*
 * Owns the frame loop and the services the screens share. The constructor reads fonts, texts and
 * the early sprites before it makes the two screens; run then ticks and repaints about every 30
 * ms, and keyPressed turns key codes into action bits that screens read. tick, paint and the key
 * methods share the object's lock, so a screen never changes, ticks or paints while another of
 * them runs. Screen changes and the start of the game are only requested (setScreen, loadGate) and
 * carried out inside tick. showDialog opens the dialog, which grows while dialogTimer runs down,
 * and paintOverlay then paints it in full.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game: the canvas, its loop, and what every screen shares (fonts, texts, sprites, sounds,
 * soft keys, the dialog). Screen 1 is the menu (MenuScreen), screen 2 the game (World).
 *
 * Keys become actions: the direction keys and fire give their MIDP game actions (1 up, 2 left,
 * 5 right, 6 down, 8 fire; keys 1, 3, 7 and 9 give 9, 10, 11 and 12), and the soft keys give the
 * actions setAction put on them. While a key is held, bit (1 << action) of the flags word is set:
 * key 9 (action 12) sets 0x1000.
 */
public final class Font extends Canvas implements Runnable {
  /** A negative value skips the menu and starts the game at once (see MenuScreen.enter). */
  public static int configFlags;
  /**
   * Pairs of sprite id and flags. The loading screen loads the sprites flagged 134217728; the
   * others are loaded at the start, since the menu draws them before it loads anything.
   */
  public static int[] spriteTable = {
      435, 0, 431, 0, 365, 0,
      0, 134217728, 1, 134217728, 3, 134217728, 4, 134217728, 5, 134217728,
      6, 134217728, 7, 134217728, 23, 134217728, 24, 134217728, 31, 134217728,
      46, 134217728, 329, 134217728, 348, 134217728, 349, 134217728, 350, 134217728,
      361, 134217728, 377, 134217728, 378, 134217728, 379, 134217728, 380, 134217728,
      385, 134217728, 386, 134217728, 387, 134217728, 388, 134217728, 389, 134217728,
      390, 134217728, 391, 134217728, 392, 134217728, 456, 134217728, 488, 134217728,
      489, 134217728, 497, 134217728, 505, 134217728, 506, 134217728, 507, 134217728,
      508, 134217728, 509, 134217728, 510, 134217728, 511, 134217728, 512, 134217728,
      513, 134217728, 514, 134217728, 515, 134217728, 516, 134217728, 517, 134217728,
      535, 134217728, 536, 134217728, 551, 134217728, 552, 134217728, 555, 134217728,
      556, 134217728, 557, 134217728, 558, 134217728
  };
  /**
   * Resource numbers passed to readNumbers: the text table and the sprite cache's data.
   */
  private static final int TEXTS = 4;
  private static final int SPRITES = 5;
  /** The dialog box opens over this many ms. */
  private static final int DIALOG_OPENING = 200;

  public ViewManager views;
  public InputHandler input;
  public SpriteCache spriteCache;
  public Meter meter;
  public boolean titleRequested;
  public boolean introRequested;
  public boolean musicEnabled = true;
  /** Counts down the dialog's opening; keys go to onKey until it is over. */
  public int dialogTimer;
  public int totalItems;
  /** The loading screen sets this to 0 when it is done, which starts the game. */
  public int loadGate = 1;
  public ResourceSource spriteSheet = new ResourceSource();
  /** The flags word: modes in the high bits, held keys in the low ones. */
  int flags;
  private final MIDlet midlet;
  private final BitmapFont[] fonts = new BitmapFont[3];
  /**
   * Indexed by text id; an id the table does not name stays null.
   */
  private final byte[][] texts;
  private final Random random = new Random();
  private final BaseScreen menu;
  private final BaseScreen world;
  private BaseScreen current;
  /**
   * Starts at 1, so the first tick calls the menu's exit and then its enter. exit must cope with a
   * screen that was never entered.
   */
  private int nextScreen = 1;
  private int leftAction;
  private int rightAction;
  /**
   * -1 while no dialog is open; paintOverlay checks it.
   */
  private int dialogText = -1;
  private BitmapFont dialogFont;
  private int dialogWidth;
  private int viewportX;
  private int viewportY;
  private int viewportWidth;
  private int viewportHeight;
  /**
   * Set by requestRepaint and cleared by paint; isPaused reads it.
   */
  private boolean repaintPending;
  private boolean running;

  public Font(MIDlet midlet) {
    this.midlet = midlet;
    setFullScreenMode(true);
    this.input = new InputHandler(this.spriteSheet);
    this.meter = new Meter(this.input);
    this.views = new ViewManager(this.spriteSheet);
    this.spriteCache = new SpriteCache(this.spriteSheet.readNumbers(SPRITES));
    for (int i = 0; i < this.fonts.length; i++) {
      this.fonts[i] = BitmapFont.loadFont(this.spriteSheet, i, 1);
    }
    // The text table: its size, then each text's id, length and glyph codes.
    int[] table = this.spriteSheet.readNumbers(TEXTS);
    this.texts = new byte[table[0]][];
    // The step skips the id, the length and the glyphs: table { 5, 2, 3, 7, 8, 9 } makes a 5-slot
    // array with texts[2] = { 7, 8, 9 }.
    for (int i = 1; i < table.length; i += 2 + table[i + 1]) {
      byte[] text = new byte[table[i + 1]];
      for (int k = 0; k < text.length; k++) {
        text[k] = (byte) table[i + 2 + k];
      }
      this.texts[table[i]] = text;
    }
    // Only sprites without the loading flag are loaded here; the loading screen loads the rest.
    this.totalItems = spriteTable.length / 2;
    for (int i = 0; i < this.totalItems; i++) {
      if (spriteTable[2 * i + 1] != 134217728) {
        this.spriteCache.loadSprite(this.spriteSheet, spriteTable[2 * i]);
      }
    }
    this.menu = new MenuScreen(this);
    this.world = new World(this);
    // The menu is current from the start, and the pending nextScreen of 1 re-enters it on the
    // first tick.
    this.current = this.menu;
    resetView();
  }

  public final void start() {
    this.running = true;
    new Thread(this).start();
  }

  public final void stop() {
    this.running = false;
  }

  /** Ticks the current screen with the ms since the last tick, at most 100, and repaints. */
  public final void run() {
    long last = System.currentTimeMillis();
    while (this.running) {
      long now = System.currentTimeMillis();
      // Capping the step at 100 ms keeps a long stall, such as one after hideNotify, from moving
      // everything in one leap.
      tick((int) Math.min(now - last, 100));
      last = now;
      repaint();
      // serviceRepaints waits for the paint, so each frame is drawn before the sleep and the next
      // tick.
      serviceRepaints();
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
        // An interrupt ends the loop at once, just as stop would after this pass.
        return;
      }
    }
  }

  /** A screen change waits for the next tick, so it never happens inside a screen's own code. */
  final synchronized void tick(int ms) {
    if (this.dialogTimer > 0) {
      // The timer may go below 0; paintOverlay treats any value at or below 0 as fully opened.
      this.dialogTimer -= ms;
    }
    if (this.nextScreen > 0) {
      this.current.exit();
      // Any value other than 2 goes to the menu.
      this.current = this.nextScreen == 2 ? this.world : this.menu;
      this.nextScreen = 0;
      this.current.enter();
    }
    this.current.tick(ms);
    // Checked after the menu's tick, so a gate the loading screen lowers during that tick switches
    // to the game on the next one. The gate is raised again, ready for the next load.
    if (this.loadGate == 0 && this.current == this.menu) {
      this.loadGate = 1;
      setScreen(2);
    }
  }

  protected final synchronized void paint(Graphics g) {
    g.setClip(this.viewportX, this.viewportY, this.viewportWidth, this.viewportHeight);
    this.current.paint(g);
    // Any paint clears the pending flag, including one the system asked for.
    this.repaintPending = false;
  }

  protected final synchronized void keyPressed(int keyCode) {
    int action = actionOf(keyCode);
    if (action > 0) {
      // The bit is set before handleKey, so mask already holds the key just pressed.
      this.flags |= 1 << action;
      this.current.handleKey(this.flags, action);
    }
  }

  protected final synchronized void keyReleased(int keyCode) {
    // No screen call follows: screens see a release only through the flags word.
    this.flags &= ~(1 << actionOf(keyCode));
  }

  protected final void hideNotify() {
    this.current.suspend();
  }

  private int actionOf(int keyCode) {
    // The key codes -6 and -7 are taken as the left and right soft keys. Their action is 0 when
    // setAction left them without one, and keyPressed then ignores them.
    return keyCode == -6 ? this.leftAction : keyCode == -7 ? this.rightAction
        : getGameAction(keyCode);
  }

  public final void setFlags(int flags) {
    // Replaces the whole word, held-key bits included.
    this.flags = flags;
  }

  public final void addFlags(int flags) {
    this.flags |= flags;
  }

  public final void clearFlag(int flag) {
    this.flags &= ~flag;
  }

  public final void setScreen(int screen) {
    this.nextScreen = screen;
  }

  /** Back from the game goes to the menu's exit question; back from the menu ends the program. */
  public final void goBack() {
    // Sets introRequested and clears titleRequested for the menu's next enter; the change itself
    // waits for the next tick.
    if (this.current == this.world) {
      this.introRequested = true;
      this.titleRequested = false;
      setScreen(1);
    } else {
      // stop lets run finish its current pass before the loop ends.
      stop();
      this.midlet.notifyDestroyed();
    }
  }

  /** The screen area the next paint may draw in. */
  public final void setViewport(int x, int y, int width, int height) {
    this.viewportX = x;
    this.viewportY = y;
    this.viewportWidth = width;
    this.viewportHeight = height;
  }

  public final void resetView() {
    setViewport(0, 0, getWidth(), getHeight());
  }

  public final void refresh() {
    repaint();
  }

  /** Asks for the viewport to be painted; isPaused is false until it has been. */
  public final void requestRepaint() {
    this.repaintPending = true;
    // Only the viewport is repainted, and paint clips to it as well.
    repaint(this.viewportX, this.viewportY, this.viewportWidth, this.viewportHeight);
  }

  public final boolean isPaused() {
    return !this.repaintPending;
  }

  /** Busy while a screen change waits for the next tick. */
  public final boolean isBusy() {
    return this.nextScreen > 0;
  }

  public final int centerX() {
    return getWidth() >> 1;
  }

  public final int centerY() {
    return getHeight() >> 1;
  }

  public final BitmapFont getFont(int font) {
    return this.fonts[font];
  }

  public final void drawString(Graphics g, int textId, BitmapFont font, int x, int y,
      int anchor) {
    byte[] text = this.texts[textId];
    // The id must name a text the table loaded, since an unloaded slot is null.
    font.drawText(g, text, 0, text.length, x, y, anchor);
  }

  /** Draws s, whose chars are glyph codes (see formatNumber). */
  public final void drawString(Graphics g, String s, BitmapFont font, int x, int y, int anchor) {
    byte[] text = new byte[s.length()];
    for (int i = 0; i < text.length; i++) {
      // Each char is cut to its low byte.
      text[i] = (byte) s.charAt(i);
    }
    font.drawText(g, text, 0, text.length, x, y, anchor);
  }

  /** Opens a box width pixels wide with text textId in it. */
  public final void showDialog(int textId, BitmapFont font, int width) {
    this.dialogText = textId;
    this.dialogFont = font;
    this.dialogWidth = width;
    // Keys go to onKey until this reaches 0, and paintOverlay waits for it too.
    this.dialogTimer = DIALOG_OPENING;
  }

  /** Closes the dialog and takes the actions off the soft keys. */
  public final void dismiss() {
    this.dialogText = -1;
    this.dialogTimer = 0;
    // The soft keys lose their actions, so keyPressed ignores them until a screen calls setAction
    // again.
    setAction(0, 0);
  }

  /** The opening box grows from its middle line: halfway through, it is half its height. */
  public final void paintDialog(Graphics g) {
    // Full height is the font's height plus 8: with a 12-pixel font and 150 ms left, it is 20 * 50
    // / 200 = 5. dialogFont is read here, so a dialog must have been opened by showDialog.
    int height = (this.dialogFont.height + 8) * (DIALOG_OPENING - this.dialogTimer)
        / DIALOG_OPENING;
    g.setColor(0xffffff);
    g.drawRect(centerX() - (this.dialogWidth >> 1), centerY() - (height >> 1), this.dialogWidth,
        height);
  }

  /** A key during the opening opens the dialog at once. */
  public final void onKey(int mask, int keyCode) {
    // mask and keyCode are not read; only the timer is cut.
    this.dialogTimer = 0;
  }

  /** Puts actions on the left and right soft keys; 0 leaves a key without one. */
  public final void setAction(int left, int right) {
    this.leftAction = left;
    this.rightAction = right;
  }

  /** Labels each soft key that has an action with the text of the same number. */
  public final void paintHud(Graphics g) {
    if (this.leftAction != 0) {
      // The text id equals the action number, so action 4 is labelled with text 4.
      drawString(g, this.leftAction, this.fonts[2], 2, getHeight() - 2, Graphics.BOTTOM);
    }
    if (this.rightAction != 0) {
      drawString(g, this.rightAction, this.fonts[2], getWidth() - 2, getHeight() - 2,
          Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  /** The open dialog, once its opening is over. */
  public final void paintOverlay(Graphics g) {
    // Both an open dialog and the end of its opening are needed.
    if (this.dialogText >= 0 && this.dialogTimer <= 0) {
      int height = this.dialogFont.height + 8;
      int x = centerX() - (this.dialogWidth >> 1);
      int y = centerY() - (height >> 1);
      g.setColor(0);
      g.fillRect(x, y, this.dialogWidth, height);
      g.setColor(0xffffff);
      g.drawRect(x, y, this.dialogWidth, height);
      drawString(g, this.dialogText, this.dialogFont, centerX(), centerY(),
          Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /** From lo to hi, both included. */
  public final int random(int lo, int hi) {
    // hi must be at least lo: random(-2, 2) picks one of five values, nextInt(5) shifted by -2.
    return lo + this.random.nextInt(hi - lo + 1);
  }

  public final void vibrate() {
    Display.getDisplay(this.midlet).vibrate(100);
  }

  /** The number in glyph codes: digit d is glyph d, so 305 gives "\3\0\5". */
  public final String formatNumber(int number) {
    char[] digits = String.valueOf(number).toCharArray();
    for (int i = 0; i < digits.length; i++) {
      // Shifts each digit char down by '0'.
      digits[i] -= '0';
    }
    return new String(digits);
  }
}
