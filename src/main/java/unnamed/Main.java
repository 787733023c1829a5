/*
 * Builds the canvas only on the first startApp, since the system may call startApp again after a
 * pause; destroyApp ends the loop.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game's canvas and starts its loop. */
public final class Main extends MIDlet {
  private Font game;

  protected final void startApp() {
    if (this.game == null) {
      this.game = new Font(this);
      Display.getDisplay(this).setCurrent(this.game);
      this.game.start();
    }
  }

  protected final void pauseApp() { /* empty */ }

  protected final void destroyApp(boolean unconditional) {
    this.game.stop();
  }
}
