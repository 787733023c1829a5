/*
 * Each test gets a fresh game and world with the level entered, then calls world.tick directly in
 * 40 ms steps without painting, moving the player by hand and reading units, enemies, score and
 * budgets. unitOfKind and count are also used by AnimationTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public final class WorldTest {
  private final Font game = Emulator.newGame();
  private final World world = new World(this.game);

  public WorldTest() {
    this.world.enter();
  }

  /**
   * The first active unit of that kind in pool order, or null.
   */
  static Unit unitOfKind(World world, int kind) {
    for (int i = 0; i < world.units.length; i++) {
      if (world.units[i].active && world.units[i].kind == kind) {
        return world.units[i];
      }
    }
    return null;
  }

  static int count(World world, int kind) {
    int count = 0;
    for (int i = 0; i < world.units.length; i++) {
      if (world.units[i].active && world.units[i].kind == kind) {
        count++;
      }
    }
    return count;
  }

  private void run(int ms) {
    for (int time = 0; time < ms; time += 40) {
      this.world.tick(40);
    }
  }

  private void placePlayer(int x, int y) {
    this.world.player.moveTo(x << 16, y << 16);
  }

  private void killEnemies() {
    for (int i = 0; i < this.world.enemies.length; i++) {
      // 100000 is far beyond the budgets seen here (700 for an enemy, 3000 for the player), so
      // every active enemy is left dead and ready then holds.
      this.world.enemies[i].onHit(100000, 2, this.world.player);
    }
  }

  @Test
  public void theWaveSpawnerPutsElevenEscalatingEnemiesOnTheFreePlaces() {
    // One tick is enough for the turret crews and the wave enemies to be placed.
    run(40);
    // The four turret crews come first; then one enemy on each of the level's eleven free places.
    int[] types = { 4, 4, 4, 4, 2, 2, 7, 7, 9, 9, 10 };
    for (int i = 0; i < types.length; i++) {
      // Checked from slot 4 on, with slot 15 the first one left free.
      assertEquals(types[i], this.world.enemies[4 + i].kind);
    }
    assertEquals(120, this.world.enemies[4].posX >> 16);
    assertEquals(80, this.world.enemies[4].posY >> 16);
    assertTrue(!this.world.enemies[15].active);
  }

  @Test
  public void aMineUnderThePlayerBlastsWithFalloff() {
    run(40);
    Enemy near = this.world.enemies[11];
    assertEquals(170, near.posX >> 16);
    assertEquals(360, near.posY >> 16);
    // Mine 39 is at (200, 330): the player on it takes all 1550, the enemy 30 right and 30 down
    // takes 1550 - 1550 * 1800 / 2304 = 340 of its 700.
    placePlayer(200, 330);
    run(40);
    // budget starts at 3000 for the player and falls by the damage taken.
    assertEquals(3000 - 1550, this.world.player.budget);
    assertEquals(700 - 340, near.budget);
  }

  @Test
  public void airDroppedBombsAreTakenAndThrown() {
    // The drop falls a screen height, 220 pixels, in 4800 ms; its pickup lands 400 ms later.
    run(5400);
    Unit drop = unitOfKind(this.world, -8);
    assertTrue(drop.isIdle());
    placePlayer(drop.posX >> 16, drop.posY >> 16);
    run(40);
    assertEquals(2, this.world.player.trigger.type);
    assertEquals(3, this.world.player.trigger.count);
    assertTrue(!drop.active);
    // Key code 8 is Canvas.FIRE: with time bombs in hand it puts one kind -6 unit in play and uses
    // up one bomb.
    this.world.handleKey(0, 8);
    assertEquals(2, this.world.player.trigger.count);
    assertEquals(1, count(this.world, -6));
  }

  @Test
  public void onlyATimeBombDestroysATurretAndItsBarSlidesToTheCorner() {
    Unit turret = unitOfKind(this.world, 30);
    placePlayer(320, 240);
    run(40);
    assertEquals(1, turret.state);
    // A grenade lands on the turret 60 pixels to the right: type 2 does not harm it.
    this.world.handleKey(0, 8);
    run(1200);
    assertEquals(1, turret.state);
    // Set by hand rather than waiting for the air drop.
    this.world.player.trigger.type = 2;
    this.world.player.trigger.count = 1;
    this.world.handleKey(0, 8);
    Unit bomb = unitOfKind(this.world, -6);
    run(4000);
    // 2000 ms below 5000 the bar has reached (width - 40, 32); its frame is 11 left and 7 down.
    Image screen = Image.createImage(176, 220);
    this.world.paint(screen.getGraphics());
    int[] rgb = new int[1];
    // One pixel inside the bar's frame shows where paintBar has put it.
    screen.getRGB(rgb, 0, 1, 176 - 40 - 11, 32 + 7, 1, 1);
    assertEquals(0xffbd4142, rgb[0]);
    assertTrue(bomb.isTimed());
    run(2000);
    // The bomb has blasted by about 6000 ms, the turret is in state 4, and its end scores one.
    assertEquals(4, turret.state);
    assertEquals(1, this.world.score);
  }

  @Test
  public void aGrenadeLightsTheBarrelsItReachesAndTheyBurnOut() {
    Unit first = unitOfKind(this.world, 50);
    placePlayer(80, 440);
    this.world.handleKey(0, 8);
    // It lands 64 pixels right, 4 from the barrel at (140, 440) and 22 from the one at (160, 455):
    // both lose more than 300 of their 1000 and light their fuses.
    run(640);
    assertEquals(6, first.state);
    assertEquals(2, count(this.world, 50));
    // Each blasts 300 ms after its fuse is out, scores a point, and its wreck lasts 2000 ms.
    run(3000);
    assertEquals(0, count(this.world, 50));
    assertEquals(2, this.world.score);
    // The player, 60 pixels or more from the barrels, takes nothing from their blasts.
    assertEquals(3000, this.world.player.budget);
  }

  @Test
  public void theSpawnerMakesEnemiesOnlyWhileThePlayerIsNearButNotClose() {
    Unit spawner = unitOfKind(this.world, 33);
    placePlayer(300, 260);
    run(20000);
    // At (300, 260) the player is 40 pixels from the spawner, too close, so all 8 of its budget
    // are left.
    assertEquals(8, spawner.budget);
    placePlayer(400, 300);
    // Stops at the first enemy the spawner makes, or after 40000 ms.
    for (int time = 0; spawner.target == null && time < 40000; time += 40) {
      this.world.tick(40);
    }
    assertTrue(spawner.budget < 8);
    // Its first enemy at anchor 0 of sprite 514 comes out 20 pixels left of it, and stands.
    assertEquals(-2, spawner.target.routeIndex);
    assertEquals(280, spawner.target.posX >> 16);
  }

  @Test
  public void captivesAlertInTheirZoneOnceNoEnemyIsLeft() {
    Unit first = unitOfKind(this.world, 41);
    Unit second = unitOfKind(this.world, 42);
    // 210 pixels from the spawner (33 at (300, 300)), beyond the 200 at which it makes enemies.
    placePlayer(90, 300);
    run(40);
    assertEquals(0, first.state);
    killEnemies();
    run(40);
    // Both see the player; the camera goes to the later one, and back when it leaves.
    assertEquals(7, first.state);
    assertEquals(7, second.state);
    assertSame(second, this.world.focus);
    run(3200);
    assertEquals(6, first.state);
    assertEquals(6, second.state);
    assertNull(this.world.focus);
  }

  @Test
  public void theVehicleDrivesItsRouteAndBlowsUpAtItsEnd() {
    Unit vehicle = unitOfKind(this.world, 32);
    run(2540);
    // Half of the first step, 100 pixels in 5000 ms.
    assertEquals(110, vehicle.posX >> 16);
    assertEquals(160, vehicle.posY >> 16);
    run(16000);
    // It stops at the route's last point, (380, 200), give or take the 40 ms tick in which each
    // of its three steps ends without moving.
    assertEquals(555, vehicle.sprite.animation);
    assertTrue(Math.abs((vehicle.posX >> 16) - 380) <= 3);
    assertTrue(Math.abs((vehicle.posY >> 16) - 200) <= 3);
    assertEquals(1, count(this.world, -17));
  }

  @Test
  public void aShortStepTakesItsTimeAndAFullPoolLeavesTheVehicleNoBlast() {
    Unit vehicle = unitOfKind(this.world, 32);
    // Layout 36's route has one step of 10 pixels: 500 ms at 20 pixels a second.
    this.world.level = this.world.sequences.createView(36, null);
    for (int i = 0; i < this.world.units.length; i++) {
      // Every other unit is switched off, so the pool holds only the vehicle until spawn fills the
      // rest.
      this.world.units[i].active = this.world.units[i] == vehicle;
    }
    // Kind 73 takes every free unit, so the vehicle's blast finds no place and no -17 appears.
    while (this.world.spawn(73, 0, 0) >= 0) {
    }
    run(600);
    assertTrue(Math.abs((vehicle.posX >> 16) - 70) <= 1);
    assertEquals(555, vehicle.sprite.animation);
    assertEquals(0, count(this.world, -17));
  }

  @Test
  public void theDropAndTheTimeBombGoOffWithTheirPoolsFull() {
    this.world.player.trigger.type = 2;
    this.world.player.trigger.count = 1;
    this.world.handleKey(0, 8);
    Unit bomb = unitOfKind(this.world, -6);
    Unit drop = unitOfKind(this.world, -21);
    // Fills the enemy pool too, with type 4 enemies at the origin.
    while (this.world.create(4, 0, 0, -1, -1) != null) {
    }
    // The drop lands in about 4800 ms and opens 800 ms later; the bomb blasts at 6000.
    run(5800);
    assertTrue(!drop.active);
    // The unit pool is filled only after the drop is gone, just before the bomb's blast at 6000.
    while (this.world.spawn(73, 0, 0) >= 0) {
    }
    run(400);
    assertTrue(!bomb.active);
    assertEquals(0, count(this.world, -17));
  }

  @Test
  public void reachingTheWayOutWithNoEnemyLeftGoesBackToTheTitle() {
    run(40);
    killEnemies();
    // (240, 50) is inside the way-out zone; with every enemy dead the next tick ends the level.
    placePlayer(240, 50);
    run(40);
    assertTrue(this.game.titleRequested);
    // One painted run of the whole game shows the title's art at the centre.
    Emulator.run(this.game, 200);
    assertEquals(Emulator.MENU_ART, Emulator.pixel(88, 110));
  }
}
