/*
 * Drives whole games through the emulator with soft-key presses and timed frames, and tells
 * screens apart by single pixel colours: menu art, the loading bar's frame, the level's ground and
 * the black background.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static unnamed.Emulator.BLACK;
import static unnamed.Emulator.GROUND;
import static unnamed.Emulator.MENU_ART;
import static unnamed.Emulator.pixel;
import static unnamed.Emulator.press;
import static unnamed.Emulator.run;

import org.junit.Test;
import org.microemu.MIDletBridge;

public final class MenuScreenTest {
  /** The loading bar's frame, at (centerX - 45, centerY + 15). */
  private static final int LOADING_BAR = 0xff803533;

  /**
   * -6 answers yes to the opening question; 16000 ms more is enough for splash, title, detail view
   * and loading to reach the level.
   */
  private static Font toGame() {
    Font game = Emulator.newGame();
    run(game, 400);
    press(game, -6);
    run(game, 16000);
    assertEquals(GROUND, pixel(5, 60));
    return game;
  }

  @Test
  public void theSoundAnswerLeadsThroughSplashTitleAndDetailIntoTheGame() {
    Font game = Emulator.newGame();
    run(game, 400);
    // At 400 ms the centre is still black, since nothing is drawn there before the answer.
    assertEquals(BLACK, pixel(88, 110));
    press(game, -6);
    run(game, 200);
    // The splash's sprite 431 is 30 high, the title's 365 80 high, both in the middle.
    assertEquals(MENU_ART, pixel(88, 110));
    // 25 pixels below the centre is outside the 30-high splash but inside the 80-high title shown
    // 3000 ms later.
    assertEquals(BLACK, pixel(88, 135));
    run(game, 3000);
    assertEquals(MENU_ART, pixel(88, 135));
    // Halfway through the detail view, its content has scrolled by (88, 104): sprite 365, from
    // content (48, 64) in a box whose top is at 6, is at (-40, -34).
    run(game, 6000);
    assertEquals(MENU_ART, pixel(20, 20));
    assertEquals(BLACK, pixel(88, 110));
    run(game, 3000);
    assertEquals(LOADING_BAR, pixel(43, 125));
    run(game, 3000);
    assertEquals(GROUND, pixel(5, 60));
  }

  @Test
  public void keyNineSkipsTheDetailView() {
    Font game = Emulator.newGame();
    run(game, 400);
    // Declining with -7 still leads on to the detail view, which 57, the 9 key, skips straight to
    // loading.
    press(game, -7);
    run(game, 6500);
    press(game, 57);
    assertEquals(LOADING_BAR, pixel(43, 125));
  }

  @Test
  public void backFromTheGameAsksToExitAndYesLeavesTheProgram() {
    Font game = toGame();
    // -7 during play goes back, which here asks whether to exit.
    press(game, -7);
    run(game, 400);
    // No: back to the sound question, whose yes leads to the splash.
    press(game, -7);
    run(game, 400);
    press(game, -6);
    run(game, 200);
    assertEquals(MENU_ART, pixel(88, 110));
    run(game, 16000);
    assertEquals(GROUND, pixel(5, 60));
    press(game, -7);
    run(game, 400);
    // Until yes is pressed, the emulator's current MIDlet is still this game's.
    assertSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    press(game, -6);
    // The emulator has destroyed the MIDlet: it has none, or its own launcher.
    assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
  }
}
