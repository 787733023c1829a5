/*
 * Sets out the calls Font makes on a screen. Under Font's lock it calls exit on the old screen and
 * enter on the new one in the same tick, then tick and paint each frame, and handleKey on each key
 * press. suspend comes from hideNotify, outside that lock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game: Font ticks, paints and hands keys to the current one. enter runs each
 * time the screen becomes current, exit when another one takes its place.
 */
public abstract class BaseScreen {
  public Font game;
  /** Set by a screen that wants the program to end; the screen's next tick leaves through goBack. */
  public boolean exitRequested;
  /** Progress of the loading bar, 0..100. */
  public int loadProgress;

  public BaseScreen(Font game) {
    this.game = game;
  }

  public abstract void enter();

  public abstract void exit();

  /** The canvas was hidden, for example by an incoming call. */
  public abstract void suspend();

  public abstract void paint(Graphics g);

  /** Advances the screen by ms milliseconds. */
  public abstract void tick(int ms);

  /**
   * keyCode is the action of the key just pressed (see Font.keyPressed), and mask holds Font's
   * flags word, in which bit (1 << action) is set while that key is held.
   */
  public abstract void handleKey(int mask, int keyCode);
}
