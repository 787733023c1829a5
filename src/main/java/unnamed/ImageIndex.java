/*
 * A lookup from image number to resource number, read by position in the array.
 */
package unnamed;

/**
 * Font files and the sprite table name images by number; this table gives each number's resource
 * (an index into Resources.resourcePaths): image 2 is resource 8, "/h".
 */
public final class ImageIndex {
  public static int[] indexTable = { 6, 7, 8, 9, 10, 11 };
}
