/*
 * Checks SoundPlayer's stepping on a real sprite from the shipped table, the arithmetic behind
 * worked numbers in Unit's comments, and a full level run in which the mortar's shells are counted
 * and the first one's landing place is checked tick by tick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public final class AnimationTest {
  @Test
  public void oneShotsEndOnTheirLastFrameAndLoopsStayBusy() {
    SoundPlayer player = Emulator.newGame().spriteCache.newAnimation();
    // Sprite 349 has 16 frames of 100 ms.
    player.play(349, true, false);
    // 1550 ms is 15 frames and 50 ms over, so the one-shot sits on its last frame, still busy.
    player.advance(1550);
    assertEquals(15, player.current);
    assertTrue(player.busy);
    // Without restart the same id is left alone, loop flag included, so the next 100 ms ends it as
    // a one-shot.
    player.play(349, false, true);
    assertEquals(15, player.current);
    player.advance(100);
    assertEquals(15, player.current);
    assertFalse(player.busy);
    player.play(349, true, true);
    // 1650 ms is 16 frames and 50 ms, one full lap of 16, which puts the loop back on frame 0.
    player.advance(1650);
    assertEquals(0, player.current);
    assertTrue(player.busy);
  }

  @Test
  public void unitCommentsExamplesHold() {
    // The splash: stateTime 100 moves the strip 6400, and from 3500 on it stays at 224000.
    assertEquals(6400, MathUtil.clamp(0, 229376000, 100 << 16) >> 10);
    assertEquals(224000, MathUtil.clamp(0, 229376000, 5000 << 16) >> 10);
    // A blast of radius 48 and high 1550: half the radius away takes 1163.
    int dx = 24 << 16;
    // The falloff scales by distance squared over radius squared: 1550 * 24² / 48² is 387 after
    // truncation, leaving 1163.
    assertEquals(1163,
        1550 - MathUtil.div(MathUtil.mul(1550, MathUtil.mul(dx, dx)), 48 * 48 << 16));
    // In 16.16, 32768 is one half and 49152 three quarters.
    assertEquals(49152, MathUtil.easeOut(32768));
    // The sign of each entry is dropped: 30 + 40.
    assertEquals(70, MathUtil.sumOf(new int[] { 30, -40 }));
  }

  @Test
  public void aMortarFiresOneShellEachTimeItsShotReachesFrame13() {
    World world = new World(Emulator.newGame());
    world.enter();
    Unit mortar = WorldTest.unitOfKind(world, 31);
    int shells = 0;
    Unit shell = null;
    boolean landed = false;
    // 12000 ms in 40 ms ticks, comparing the count of kind -5 units before and after each tick to
    // catch every shell the moment it appears.
    for (int time = 0; time < 12000; time += 40) {
      int before = WorldTest.count(world, -5);
      world.tick(40);
      if (WorldTest.count(world, -5) > before) {
        shells++;
        assertEquals(2, mortar.state);
        assertEquals(13, mortar.sprite.current);
        if (shell == null) {
          shell = WorldTest.unitOfKind(world, -5);
        }
      }
      // The first shell glides for 8000 ms to a point up to 40 pixels off the player, who stands
      // at (60, 440), and blasts (state 2) there.
      if (!landed && shell != null && shell.kind == -5 && shell.state == 2) {
        assertTrue(Math.abs((shell.posX >> 16) - 60) <= 40);
        assertTrue(Math.abs((shell.posY >> 16) - 440) <= 40);
        landed = true;
      }
    }
    // It fires as its first idle ends (800 ms), and again 4500 to 7500 ms after that one ends.
    assertEquals(2, shells);
    assertTrue(landed);
  }
}
