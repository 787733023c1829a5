/*
 * Keeps one prefetched Player per sound id and records which id is the looping music. Meter plays
 * effects through start and stop, and screens set or drop the music with hold and release. locked
 * gates every start, so locking silences new sounds and stops the music without forgetting which
 * one it is.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound bank and music player. Sound id n is the WAV file at resource FIRST_SOUND + n. One
 * sound at a time is held as the music and loops. While locked (the player said no to sound),
 * nothing is heard, music or effects. Where the machine has no audio device, loading or starting
 * a sound fails quietly and the game goes on silent.
 */
public final class InputHandler {
  private static final int FIRST_SOUND = 22;

  /**
   * Ids 0 to 11; a slot stays null until loadResource succeeds.
   */
  final Player[] players = new Player[12];
  private final ResourceSource source;
  private boolean locked;
  /**
   * -1 while no music is held; stop ignores negative ids.
   */
  private int held = -1;

  public InputHandler(ResourceSource source) {
    this.source = source;
  }

  /** Loads sound id once. The callers pass 0 for the two other values, which are not used. */
  public final void loadResource(int id, int unusedA, int unusedB) {
    // A failed load leaves the slot null, so a later call tries again.
    if (this.players[id] == null) {
      try {
        Player player = Manager.createPlayer(this.source.open(FIRST_SOUND + id), "audio/x-wav");
        player.prefetch();
        this.players[id] = player;
      } catch (Exception e) {
        // No audio here: this sound stays silent.
      }
    }
  }

  public final void setLocked(boolean locked) {
    this.locked = locked;
    if (locked) {
      // Unlocking does not restart the music; only a later hold does.
      stop(this.held);
    }
  }

  public final boolean isHeld(int id) {
    return this.held == id;
  }

  /** Makes id the music and starts it looping. While locked it is held without being heard. */
  public final void hold(int id) {
    stop(this.held);
    this.held = id;
    start(id, -1);
  }

  public final void release() {
    stop(this.held);
    this.held = -1;
  }

  /** Plays sound id loops times (-1: until stopped), unless locked or not loaded. */
  final void start(int id, int loops) {
    Player player = this.players[id];
    if (!this.locked && player != null) {
      try {
        // MIDP's setLoopCount may not be called on a started player, so the player is stopped
        // first.
        player.stop();
        player.setLoopCount(loops);
        player.start();
      } catch (Exception e) {
        // No audio device: stay silent.
      }
    }
  }

  final void stop(int id) {
    if (id >= 0 && this.players[id] != null) {
      try {
        this.players[id].stop();
      } catch (Exception e) {
        // Nothing was playing.
      }
    }
  }
}
