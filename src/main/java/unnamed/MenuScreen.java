/*
 * Drives the menu screen as a small state machine: menu and dialog (0, 1), splash (2), title (3),
 * scrolling detail view (4) and staged loading (5). Changes are mostly two-step: setPhase stores
 * the request in nextState, where 6 means none pending, and asks for a repaint. tick applies the
 * request through setState once game.isPaused() is true. paint and handleKey switch on state,
 * while tick adds elapsed time to stateTime and fires the timed moves from 2 to 3 and from 3 into
 * the detail view. Scrolling the detail view to its end enters loading, which runLoading advances
 * one step per tick while paintLoading draws a progress bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen {
  /**
   * Holds 0..5 as handled in paint, or -1 before the first setState.
   */
  private int state;
  /**
   * Milliseconds since the last setState. tick does not add to it while loading or when applying a
   * request.
   */
  private int stateTime;
  /**
   * The value 6 means no phase request is pending.
   */
  private byte nextState;
  /**
   * Stage of runLoading, from 0 to 3.
   */
  private int loadStage;
  /**
   * Position in Font.spriteTable, counted in entry pairs.
   */
  private int loadStep;
  /**
   * Resource ids loaded one per tick during loading stage 1.
   */
  private short[] sounds = { 0, 1, 2, 3, 4, 5, 6, 7, 10, 11 };
  private int detailView;
  private ViewManager views;
  /**
   * Set by openDetail. scrollDetail and paintDetail dereference it, so state 4 must be entered
   * through openDetail.
   */
  private Scroller listScroller;

  public MenuScreen(Font game) {
    super(game);
    loadStage = 0;
    loadStep = 0;
    nextState = 6;
    views = super.game.views;
  }

  public final void enter() {
    super.game.input.loadResource(8, 0, 0);
    views.reset();
    detailView = super.game.views.createView(20, null);
    super.game.setFlags(0x1000000);
    // state starts at -1. setState ignores a request equal to the current state, and -1 matches
    // none, so the first setState always runs. After setPhase, paint draws nothing until the
    // queued phase is applied.
    state = -1;
    if (super.game.titleRequested) {
      setPhase(2);
    } else if (super.game.introRequested) {
      setPhase(1);
    } else {
      setState(0);
    }
    // Checked after the initial state is set, so a negative value overrides it with screen 2.
    if (Font.configFlags < 0) {
      super.game.setScreen(2);
    }
    super.game.setViewport(0, 0, super.game.getWidth(), super.game.getHeight());
    super.game.refresh();
  }

  public final void exit() { /* empty */ }

  public final void suspend() { /* empty */ }

  public final void paint(Graphics g) {
    switch (state) {
    case 0:
    case 1:
      paintMenu(g);
      super.game.paintHud(g);
      super.game.paintOverlay(g);
      break;
    case 2: {
      // Splash screen
      g.setClip(0, 0, super.game.getWidth(), super.game.getHeight());
      g.setColor(-16777216);
      g.fillRect(0, 0, super.game.getWidth(), super.game.getHeight());
      // 229376000 is 3500 << 16. Shifting by 16 and then by 10 leaves stateTime * 64 as a leftward
      // offset, so at 10 ms the sprite is drawn at x = -640.
      int offsetX = -(MathUtil.clamp(0, 229376000, stateTime << 16) >> 10);
      int offsetY = (super.game.getHeight() - super.game.spriteCache.getSpriteHeight(435,
          0)) >> 1;
      super.game.spriteCache.drawSprite(g, 435, 0, offsetX, offsetY);
      super.game.spriteCache.drawSprite(g, 431, 0, super.game.centerX(),
          super.game.centerY());
    }
      break;
    case 3: {
      BitmapFont largeFont = super.game.getFont(0);
      BitmapFont boldFont = super.game.getFont(1);
      g.setClip(0, 0, super.game.getWidth(), super.game.getHeight());
      g.setColor(-16777216);
      g.fillRect(0, 0, super.game.getWidth(), super.game.getHeight());
      super.game.spriteCache.drawSprite(g, 365, 0, super.game.centerX(),
          super.game.centerY());
      int fontH = largeFont.height;
      // Both strings are bottom-anchored, one above the other. With height 240 and fontH 12,
      // middleTop is 214 and middleBot is 228.
      int middleTop = super.game.getHeight() - (fontH << 1) - 2;
      int middleBot = super.game.getHeight() - fontH;
      // The bold copies are drawn 1 pixel right and down before the large font, so they show as a
      // shadow behind it.
      super.game.drawString(g, 44, boldFont,
          super.game.centerX() + 1, middleTop + 1, Graphics.HCENTER | Graphics.BOTTOM);
      super.game.drawString(g, 45, boldFont,
          super.game.centerX() + 1, middleBot + 1, Graphics.HCENTER | Graphics.BOTTOM);
      super.game.drawString(g, 44, largeFont,
          super.game.centerX(), middleTop, Graphics.HCENTER | Graphics.BOTTOM);
      super.game.drawString(g, 45, largeFont,
          super.game.centerX(), middleBot, Graphics.HCENTER | Graphics.BOTTOM);
    }
      break;
    case 4:
      paintDetail(g);
      g.setClip(0, 0, super.game.getWidth(), super.game.getHeight());
      super.game.paintHud(g);
      super.game.paintOverlay(g);
      break;
    case 5:
      paintLoading(g);
      break;
    }
    // While a dialog is timed, it is drawn over any state, with the HUD and overlay painted again
    // on top.
    if (super.game.dialogTimer > 0) {
      super.game.paintDialog(g);
      super.game.paintHud(g);
      super.game.paintOverlay(g);
    }
  }

  public final void openDetail(int action) {
    Sequence dv = views.getView(detailView);
    // The view is capped at 176 x 208 and centred. A 128 x 160 screen gets a full-screen view at
    // 0, 0.
    int detailH = 208 > super.game.getHeight() ? super.game.getHeight() : 208;
    int detailW = (176 > super.game.getWidth() ? super.game.getWidth() : 176);
    dv.setBounds(super.game.centerX() - (detailW >> 1), super.game.centerY()
        - (detailH >> 1), detailW, detailH);
    listScroller = dv.getScroller(0);
    listScroller.sprites = super.game.spriteCache;
    listScroller.input = super.game.input;
    listScroller.setActive(false);
    setPhase(4);
  }

  public final void scrollDetail(int ms) {
    int limit;
    listScroller.scroll(ms);
    int activeX = listScroller.getX();
    int activeY = listScroller.getY();
    Sequence dv = views.getView(detailView);
    // Centres the active item, clamped between 0 and scrollLimit minus half. With width 176 and
    // activeX 50, the result is -38, which becomes 0.
    int half = dv.width >> 1;
    int scrollX = activeX - half;
    if (scrollX < 0) {
      scrollX = 0;
    } else {
      limit = dv.scrollLimit(dv.maxScrollX);
      limit -= half;
      if (scrollX > limit) {
        scrollX = limit;
      }
    }
    half = dv.height >> 1;
    int scrollY = activeY - half;
    if (scrollY < 0) {
      scrollY = 0;
    } else {
      limit = dv.scrollLimit(dv.maxScrollY);
      limit -= half;
      if (scrollY > limit) {
        scrollY = limit;
      }
    }
    // Scroll offsets are stored in 16.16 fixed point; paintDetail shifts them back by 16.
    dv.scrollX = (scrollX << 16);
    dv.scrollY = (scrollY << 16);
    if (listScroller.isDone()) {
      setState(5);
    }
  }

  public final void paintDetail(Graphics g) {
    Sequence dv = views.getView(detailView);
    // The content origin is the view corner minus the scroll offset.
    int originX = dv.x - (dv.scrollX >> 16);
    int originY = dv.y - (dv.scrollY >> 16);
    g.setClip(0, 0, super.game.getWidth(), super.game.getHeight());
    g.setColor(0);
    g.fillRect(0, 0, super.game.getWidth(), super.game.getHeight());
    g.setClip(dv.x, dv.y, dv.width, dv.height);
    listScroller.paint(g, originX, originY);
  }

  public final void tick(int ms) {
    // Set by handleSoftKey. The input lock is cleared before leaving.
    if (super.exitRequested) {
      super.game.input.setLocked(false);
      super.game.goBack();
      return;
    }
    // A pending request waits until isPaused() is true. It returns before stateTime is advanced.
    if (super.game.isPaused() && nextState != 6) {
      setState(nextState);
      super.game.refresh();
      nextState = 6;
      return;
    }
    if (state == 5) {
      runLoading(ms);
      return;
    }

    stateTime += ms;
    if (state == 4) {
      // States 3 and 4 re-hold input 8 on every tick.
      if (!super.game.input.isHeld(8)) {
        super.game.input.hold(8);
      }
      scrollDetail(ms);
      return;
    }
    if (state == 2) {
      // The nextState check stops a second request from being queued while one is still pending.
      if (stateTime >= 3000 && nextState == 6) {
        setPhase(3);
      }
    } else if (state == 3) {
      if (!super.game.input.isHeld(8)) {
        super.game.input.hold(8);
      }
      if (stateTime >= 3000 && nextState == 6) {
        openDetail(0);
      }
    }
  }

  public final void handleKey(int mask, int keyCode) {
    // Keys are ignored while busy and during loading.
    if (super.game.isBusy() || state == 5) {
      return;
    }
    if (super.game.dialogTimer > 0) {
      super.game.onKey(mask, keyCode);
      return;
    }

    switch (state) {
    case 0:
    case 1:
      handleSoftKey(mask, keyCode);
      break;
    case 4:
      // 4096 equals 0x1000, so the flag cleared is the same bit the mask was tested for.
      if ((mask & 0x1000) != 0 || keyCode == 11) {
        super.game.clearFlag(4096);
        super.game.input.release();
        setState(5);
      }
      break;
    }
  }

  public final void setState(int newState) {
    // A repeated request is a no-op, so the timer and view are not reset.
    if (newState == state) {
      return;
    }
    switch (newState) {
    case 0:
      showMenu();
      break;
    case 1:
      super.game.showDialog(34, super.game.getFont(2), 120);
      super.game.setAction(10, 9);
      break;
    case 4:
      super.game.setAction(11, 0);
      break;
    case 5:
      // Progress restarts at 0 each time loading begins, while loadStage and loadStep keep their
      // values.
      loadProgress = 0;
      super.game.setAction(0, 0);
      break;
    }
    state = newState;
    stateTime = 0;
    super.game.resetView();
  }

  public final void setPhase(int phase) {
    nextState = (byte) phase;
    super.game.setViewport(0, 0, super.game.getWidth(), super.game.getHeight());
    super.game.requestRepaint();
  }

  public final void handleSoftKey(int mask, int keyCode) {
    // In state 0, keys 9 and 4 lock input and turn music off before the splash, while key 10
    // unlocks input. In state 1, keys 9 and 4 return to the menu and key 10 asks tick to exit.
    if (keyCode == 9 || keyCode == 4) {
      super.game.dismiss();
      switch (state) {
      case 0:
        super.game.input.setLocked(true);
        super.game.musicEnabled = false;
        setPhase(2);
        break;
      case 1:
        setPhase(0);
        break;
      }
    } else if (keyCode == 10) {
      super.game.dismiss();
      switch (state) {
      case 0:
        super.game.input.setLocked(false);
        setPhase(2);
        break;
      case 1:
        super.exitRequested = true;
        break;
      }
    }
  }

  public final void paintMenu(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, super.game.getWidth(), super.game.getHeight());
    super.game.drawString(g, 10, super.game.getFont(2), super.game.centerX(),
        super.game.centerY(), Graphics.HCENTER | Graphics.VCENTER);
  }

  public final void showMenu() {
    super.game.dismiss();
    super.game.showDialog(33, super.game.getFont(2), 120);
    super.game.setAction(10, 9);
  }

  private void runLoading(int ms) {
    // loadStage and loadStep are set to 0 only in the constructor, so a later loading run
    // continues from the stage already reached.
    switch (loadStage) {
    case 0:
      super.game.addFlags(0x1000000);
      loadStage++;
      break;
    case 1:
      // Loads one sound per tick, then moves to the next stage on the following tick.
      if (loadProgress < sounds.length) {
        super.game.input.loadResource(sounds[loadProgress], 0, 0);
        loadProgress++;
      } else
        loadStage++;
      break;
    case 2: {
      SpriteCache cache = super.game.spriteCache;
      for (int stepSize = 1; stepSize > 0
          && loadStep < super.game.totalItems; loadStep++) {
        // Font.spriteTable stores pairs of sprite index and flags.
        int spriteIdx = Font.spriteTable[loadStep * 2];
        int spriteFlags = Font.spriteTable[loadStep * 2 + 1];
        switch (spriteFlags) {
        case 134217728:
          cache.loadSprite(super.game.spriteSheet, spriteIdx);
          --stepSize;
          break;

        default:
          break;
        }
        // Progress ends at 95 here: with totalItems 10, step 4 gives 25 + 5 * 70 / 10 = 60. During
        // stage 1, loadProgress instead counts loaded sounds, 0..10.
        loadProgress = 25 + (loadStep + 1) * 70 / super.game.totalItems;
      }
      if (loadStep >= super.game.totalItems) {
        loadStage++;
      }
    }
      break;
    case 3:
      // Stage 3 is final: it sets loadGate to 0 on every tick and stays in state 5.
      super.game.loadGate = 0;
      break;
    }
  }

  private void paintLoading(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, super.game.getWidth(), super.game.getHeight());
    super.game.drawString(g, 70, super.game.getFont(2), super.game.centerX(),
        super.game.centerY(), Graphics.HCENTER | Graphics.VCENTER);
    int barX = super.game.centerX() - 45;
    int barY = super.game.centerY() + 15;
    // Scales progress 0..100 onto 86 pixels, so progress 95 gives 81.
    int barW = 86 * loadProgress / 100;
    g.setColor(8402227);
    g.drawRect(barX, barY, 89, 8);
    g.setColor(1249809);
    g.fillRect(barX + 1, barY + 1, 88, 7);
    g.setColor(7368812);
    g.fillRect(barX + 2, barY + 2, barW, 5);
    super.game.paintHud(g);
    super.game.paintOverlay(g);
  }
}
