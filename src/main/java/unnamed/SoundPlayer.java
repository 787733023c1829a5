/*
 * Keeps one animation's frame and the time spent in it between calls: play resets both, and
 * advance, given the elapsed milliseconds each tick, steps through frames whose count and length
 * it asks the SpriteCache for.
 */
package unnamed;

/**
 * Plays one sprite animation of a SpriteCache at a time (an Actor's sprite; despite its name
 * it plays pictures, not sounds). current is the frame shown. A looping animation stays busy; a
 * one-shot stops on its last frame and clears busy, which many Unit states wait for.
 */
public final class SoundPlayer {
  /**
   * -1 means nothing has been played yet, and drawFrame then draws nothing.
   */
  public int animation = -1;
  public int current;
  public boolean busy;
  private final SpriteCache cache;
  private boolean loop;
  /**
   * Milliseconds into the current frame; advance carries what is left under one frame's time into
   * the next call.
   */
  private int time;

  public SoundPlayer(SpriteCache cache) {
    this.cache = cache;
  }

  /**
   * Starts anim from its first frame. Without restart, asking for the animation already under way
   * changes nothing, so a call made on every tick does not hold it on frame 0.
   */
  public final void play(int anim, boolean restart, boolean loop) {
    if (!restart && anim == this.animation) {
      return;
    }
    this.animation = anim;
    this.loop = loop;
    this.current = 0;
    this.time = 0;
    this.busy = true;
  }

  /**
   * Moves on by ms milliseconds. With 100 ms frames, 250 ms from frame 0 show frame 2, and a
   * one-shot of 3 frames ends there, on frame 2, no longer busy.
   */
  public final void advance(int ms) {
    if (!this.busy) {
      return;
    }
    int frames = this.cache.frameCount(this.animation);
    int frameTime = this.cache.frameTime(this.animation);
    // Several frames can pass in one call, and the remainder stays in time.
    for (this.time += ms; this.time >= frameTime; this.time -= frameTime) {
      if (++this.current == frames) {
        if (!this.loop) {
          // Holds the last frame instead of wrapping, so the final picture stays shown.
          this.current = frames - 1;
          this.busy = false;
          return;
        }
        this.current = 0;
      }
    }
  }
}
