/*
 * Holds two constant tables as interface fields: an int array named glyphWidths and an array of
 * absolute resource names.
 */
package unnamed;

/**
 * Interface fields are implicitly public static final, so the references are fixed but array
 * elements can still be assigned.
 */
public interface Resources {
  /**
   * Values are stored as given, and no code here reads or transforms them.
   */
  int[] glyphWidths = {
      101493, 120, 2092, 385, 8982, 1949, 15401, 13937,
      13474, 14931, 14747, 1520, 13, 420, 13, 418,
      777, 1322, 777, 1604, 2484, 11465, 10423, 11821,
      8231, 11024, 9387, 10753, 10889, 402, 474, 456,
      546, 582, 114, 3507, 3440, 6159, 5224, 3511,
      1537, 276, 492, 1745, 855, 129, 154, 224,
      140, 165, 392, 201, 140, 508, 2450, 748,
      1287, 765, 645, 634, 391, 690, 314, 407,
      341, 2250, 1032, 1342, 373, 257, 1351, 538,
      1895, 461, 307, 289, 571, 302, 283, 232,
      308, 514, 252, 184, 326, 634, 272, 230,
      240, 441, 1597, 798, 809, 2738, 954, 777,
      626, 566, 779, 332, 322, 240, 407, 736,
      356, 203, 202, 358, 489, 930, 345, 596,
      1079, 1044, 3653, 599, 873, 4293, 1509, 935,
      640, 1275, 562, 519, 3472, 568, 250, 315,
      736, 548, 1054, 3558, 16541, 1840, 3038, 3359,
      3781, 6123, 11388, 8541, 5573, 843, 1009, 14962,
      7911, 1867, 257, 9069, 240, 439, 840, 1764,
      423, 317, 1122, 266, 1369, 2981, 2283, 1562,
      1192, 641, 637, 702, 511, 693, 657, 575,
      706, 472, 759, 958, 3838, 2463, 1016, 2785,
      1650, 1596, 984, 2853, 454, 1720, 2116, 673,
      1408, 9137, 213, 12390, 12134, 12375, 11688, 158
  };
  /**
   * Each name starts with a slash. Entry 3 is the only one with a file extension; the rest are
   * short letter names in sequence.
   */
  String[] resourcePaths = {
      "/a", "/b", "/c", "/icon.png",
      "/d", "/e", "/f", "/g", "/h", "/i", "/j", "/k",
      "/l", "/m", "/n", "/o", "/p", "/q", "/r", "/s",
      "/t", "/u", "/v", "/w", "/x", "/y", "/z", "/aa",
      "/ab", "/ac", "/ad", "/ae", "/af", "/ag", "/ah",
      "/ai", "/aj", "/ak", "/al", "/am", "/an", "/ao",
      "/ap", "/aq", "/ar", "/as", "/at", "/au", "/av",
      "/aw", "/ax", "/ay", "/az", "/ba", "/bb", "/bc",
      "/bd", "/be", "/bf", "/bg", "/bh", "/bi", "/bj",
      "/bk", "/bl", "/bm", "/bn", "/bo", "/bp", "/bq",
      "/br", "/bs", "/bt", "/bu", "/bv", "/bw", "/bx",
      "/by", "/bz", "/ca", "/cb", "/cc", "/cd", "/ce",
      "/cf", "/cg", "/ch", "/ci", "/cj", "/ck", "/cl",
      "/cm", "/cn", "/co", "/cp", "/cq", "/cr", "/cs",
      "/ct", "/cu", "/cv", "/cw", "/cx", "/cy", "/cz",
      "/da", "/db", "/dc", "/dd", "/de", "/df", "/dg",
      "/dh", "/di", "/dj", "/dk", "/dl", "/dm", "/dn",
      "/do", "/dp", "/dq", "/dr", "/ds", "/dt", "/du",
      "/dv", "/dw", "/dx", "/dy", "/dz", "/ea", "/eb",
      "/ec", "/ed", "/ee", "/ef", "/eg", "/eh", "/ei",
      "/ej", "/ek", "/el", "/em", "/en", "/eo", "/ep",
      "/eq", "/er", "/es", "/et", "/eu", "/ev", "/ew",
      "/ex", "/ey", "/ez", "/fa", "/fb", "/fc", "/fd",
      "/fe", "/ff", "/fg", "/fh", "/fi", "/fj", "/fk",
      "/fl", "/fm", "/fn", "/fo", "/fp", "/fq", "/fr",
      "/fs", "/ft", "/fu", "/fv", "/fw", "/fx", "/fy",
      "/fz", "/ga", "/gb", "/gc", "/gd", "/ge", "/gf",
      "/gg", "/gh", "/gi"
  };
}
