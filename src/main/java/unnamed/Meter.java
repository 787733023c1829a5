/*
 * A thin layer over InputHandler: play starts a sound once, stop halts it, and isPlaying asks the
 * sound's Player directly.
 */
package unnamed;

import javax.microedition.media.Player;

/** Plays effect sounds once each, from the bank the loading screen fills (see InputHandler). */
public final class Meter {
  private final InputHandler sounds;

  public Meter(InputHandler sounds) {
    this.sounds = sounds;
  }

  public final void play(int id) {
    this.sounds.start(id, 1);
  }

  public final void stop(int id) {
    this.sounds.stop(id);
  }

  public final boolean isPlaying(int id) {
    Player player = this.sounds.players[id];
    // A sound that was never loaded reads as not playing.
    return player != null && player.getState() == Player.STARTED;
  }
}
