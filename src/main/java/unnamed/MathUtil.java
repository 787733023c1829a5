/*
 * Fixed-point helpers on ints, widened to long where a product or a shift could overflow.
 */
package unnamed;

/** Integer helpers. Values named 16.16 hold 65536 for 1. */
public final class MathUtil {
  public static final int clamp(int min, int max, int value) {
    // The bounds come first: clamp(0, 10, 12) is 10.
    return value < min ? min : value > max ? max : value;
  }

  /** 16.16 product: mul(3 << 16, 32768) is 1.5, or 98304. */
  public static final int mul(int a, int b) {
    return (int) ((long) a * b >> 16);
  }

  /** 16.16 quotient: div(3 << 16, 2 << 16) is 1.5, or 98304. */
  public static final int div(int a, int b) {
    // A b of 0 throws ArithmeticException.
    return (int) (((long) a << 16) / b);
  }

  /**
   * t * (2 - t) for t in 16.16 from 0 to 1: quick at 0 and flat at 1. Unit's arcs pass the share of
   * the way still to go, so a thrown object starts level and drops ever faster: t 0.5 gives 0.75.
   */
  public static final int easeOut(int t) {
    // 131072 is 2 in 16.16.
    return mul(t, 131072 - t);
  }

  /** The sum of the values' sizes, a route step's length: (30, -40) gives 70. */
  public static final int sumOf(int[] values) {
    int sum = 0;
    for (int i = 0; i < values.length; i++) {
      sum += Math.abs(values[i]);
    }
    return sum;
  }
}
