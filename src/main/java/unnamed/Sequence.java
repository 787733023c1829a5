/*
 * The constructor walks the layout once and keeps the whole array, noting where each scroller and
 * route starts so later reads can index it directly. With a World it also places the player and
 * spawns the level's units and pickups; a null world gives a view with no actors. setBounds then
 * sets the box and the scroll limits, and pointCount, pointX and pointY read route points by
 * offset.
 */
package unnamed;

/**
 * A view read from a layout file: the menu's detail view or the game's level. The file holds, in
 * order: content width and height, the player's start x and y; the scroller count and each
 * scroller (see Scroller); the zone count and seven numbers per zone (x1, y1, x2, y2, then three
 * unused); the route count and each route's point count and points; the unit count and each unit's
 * kind, x, y, route and zone.
 */
public final class Sequence {
  /** The view's box on the screen, set by setBounds. */
  public int x;
  public int y;
  public int width;
  public int height;
  /** Scroll position in 16.16, and the farthest point the middle of the view may show. */
  public int scrollX;
  public int scrollY;
  public int maxScrollX;
  public int maxScrollY;
  /** The level's origin on the screen, and the camera's top left in the level, in 16.16. */
  public int viewX;
  public int viewY;
  public int cameraX;
  public int cameraY;
  public short[] zones;
  public int contentWidth;
  public int contentHeight;
  private final int[] data;
  private final Scroller[] scrollers;
  private final int[] routes;

  public Sequence(int[] data, World world) {
    this.data = data;
    this.contentWidth = data[0];
    this.contentHeight = data[1];
    int i = 4;
    this.scrollers = new Scroller[data[i++]];
    for (int k = 0; k < this.scrollers.length; k++) {
      this.scrollers[k] = new Scroller(data, i);
      // Each scroller takes seven numbers plus three per sprite, so one with two sprites takes 13.
      i += 7 + 3 * data[i + 6];
    }
    // Seven numbers per zone, copied as shorts.
    this.zones = new short[7 * data[i++]];
    for (int k = 0; k < this.zones.length; k++) {
      this.zones[k] = (short) data[i++];
    }
    this.routes = new int[data[i++]];
    for (int k = 0; k < this.routes.length; k++) {
      // Stores the offset of the route's point count; a route of n points takes 1 + 2n numbers.
      this.routes[k] = i;
      i += 1 + 2 * data[i];
    }
    if (world != null) {
      world.player.moveTo(data[2] << 16, data[3] << 16);
      // Each entry takes five numbers: kind, x and y, then the route id and route index given to
      // the unit.
      for (int count = data[i++]; count > 0; count--, i += 5) {
        // A pickup is dropped from a little height; it can be taken once it has landed.
        if (data[i] <= -7 && data[i] >= -12) {
          // Kinds -7 to -12 are pickups and get no route.
          world.spawnPickup(data[i], data[i + 1] << 16, data[i + 2] << 16);
        } else {
          Unit unit = world.unitAt(world.spawn(data[i], data[i + 1] << 16, data[i + 2] << 16));
          unit.routeId = data[i + 3];
          unit.routeIndex = data[i + 4];
          unit.resetRoute();
        }
      }
    }
  }

  /**
   * Places the view and sets how far it may scroll: content 352 wide in a box 176 wide lets the
   * middle reach 352 - 88 = 264, so the scroll position stops at 264 - 88 = 176.
   */
  public final void setBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    // The shift applies after the subtraction: content 352 wide in a 176 box gives (352 - 88) <<
    // 16, which is 264 in 16.16.
    this.maxScrollX = this.contentWidth - (width >> 1) << 16;
    this.maxScrollY = this.contentHeight - (height >> 1) << 16;
  }

  /** A scroll limit in whole pixels. */
  public final int scrollLimit(int limit) {
    // >> 16 floors, dropping the fraction.
    return limit >> 16;
  }

  public final Scroller getScroller(int index) {
    return this.scrollers[index];
  }

  public final int pointCount(int route) {
    return this.data[this.routes[route]];
  }

  public final int pointX(int route, int point) {
    // A route's points follow its count as x, y pairs, so point 1 sits at offsets + 3 and + 4.
    return this.data[this.routes[route] + 1 + 2 * point];
  }

  public final int pointY(int route, int point) {
    return this.data[this.routes[route] + 2 + 2 * point];
  }
}
