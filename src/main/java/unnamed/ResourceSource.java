/*
 * Maps resource numbers to the paths in Resources.resourcePaths and reads them as streams, images
 * or lists of numbers. readNumbers scans one char at a time, grows its buffer as needed, and
 * returns an array trimmed to the count read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Reads the game's resources by number, from the paths in Resources.resourcePaths. */
public final class ResourceSource {
  public final InputStream open(int resource) {
    // getResourceAsStream gives null when there is no resource at the path.
    return getClass().getResourceAsStream(Resources.resourcePaths[resource]);
  }

  public final Image loadImage(int resource) {
    try {
      return Image.createImage(Resources.resourcePaths[resource]);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Reads a data file of whole numbers split by any other characters; '#' starts a comment that
   * runs to the end of its line. "4 -12 # x" gives { 4, -12 }.
   */
  public final int[] readNumbers(int resource) {
    // Doubled whenever it is full: 256, then 512, and so on.
    int[] numbers = new int[256];
    int count = 0;
    try {
      InputStream in = open(resource);
      int value = 0;
      int sign = 1;
      boolean inNumber = false;
      for (int c = in.read();; c = in.read()) {
        if (c >= '0' && c <= '9') {
          value = value * 10 + c - '0';
          inNumber = true;
          continue;
        }
        // A number is stored at the first char after its digits, end of file included, so "4#"
        // still gives 4.
        if (inNumber) {
          if (count == numbers.length) {
            int[] more = new int[count * 2];
            System.arraycopy(numbers, 0, more, 0, count);
            numbers = more;
          }
          numbers[count++] = sign * value;
        }
        value = 0;
        inNumber = false;
        // A minus counts only right before the digits.
        sign = c == '-' ? -1 : 1;
        if (c == '#') {
          // Stops at the newline, so the loop's next read starts the following line.
          while (c != '\n' && c != -1) {
            c = in.read();
          }
        }
        if (c == -1) {
          break;
        }
      }
      in.close();
    } catch (IOException e) {
      // A file cut short keeps the numbers read so far.
    }
    // An empty file gives an empty array.
    int[] result = new int[count];
    System.arraycopy(numbers, 0, result, 0, count);
    return result;
  }
}
