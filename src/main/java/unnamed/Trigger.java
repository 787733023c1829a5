/*
 * The two fields are plain state that the world and player read and change.
 */
package unnamed;

/**
 * What the player carries to throw besides grenades. Type 2 is time bombs, count how many are
 * left; an air drop (Unit kind 70) comes only while the player has none.
 */
public final class Trigger {
  public int type;
  public int count;
}
