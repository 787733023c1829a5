/*
 * Gives each test a fresh game on a device started only once, runs it in 40 ms frames painted into
 * one shared 176 by 220 image, and reads single pixels back from that image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's device once, as its Headless launcher does, and drives a game by hand:
 * each frame ticks 40 ms and paints, as Font's loop does.
 */
final class Emulator {
  static final int MENU_ART = 0xff4060c0;
  static final int GROUND = 0xff506838;
  static final int BLACK = 0xff000000;
  static Main midlet;
  private static Image screen;

  static Font newGame() {
    if (screen == null) {
      // screen is null only before the first call, so the device is started just once for all
      // tests.
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.Main" });
      screen = Image.createImage(176, 220);
    }
    midlet = new Main();
    return new Font(midlet);
  }

  static void run(Font game, int ms) {
    for (int time = 0; time < ms; time += 40) {
      game.tick(40);
      game.paint(screen.getGraphics());
    }
  }

  static void press(Font game, int keyCode) {
    game.keyPressed(keyCode);
    game.keyReleased(keyCode);
    // One more frame is run so the key's effect is ticked and painted before the caller reads
    // pixels.
    run(game, 40);
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }
}
