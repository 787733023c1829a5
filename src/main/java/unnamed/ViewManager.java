/*
 * Keeps built Sequences in a list addressed by the index createView returns; reset empties it, and
 * the indices handed out before it stop being valid.
 */
package unnamed;

import java.util.Vector;

/** The views in use: the menu's detail view and the game's level, each a Sequence. */
public final class ViewManager {
  private final Vector views = new Vector();
  private final ResourceSource source;

  public ViewManager(ResourceSource source) {
    this.source = source;
  }

  public final void reset() {
    this.views.removeAllElements();
  }

  /**
   * Builds a view from the layout file at resource layout and returns its number. A world receives
   * the layout's player start and units; the menu's views have none and pass null.
   */
  public final int createView(int layout, World world) {
    this.views.addElement(new Sequence(this.source.readNumbers(layout), world));
    // Each call appends, so every view stays in the list until reset.
    return this.views.size() - 1;
  }

  public final Sequence getView(int view) {
    return (Sequence) this.views.elementAt(view);
  }
}
