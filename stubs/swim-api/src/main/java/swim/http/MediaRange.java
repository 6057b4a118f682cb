// Stand-in for the maker's swim.http.MediaRange: one entry of an Accept header, with its weight.
package swim.http;

public final class MediaRange {

  private final String subtype;
  private final float weight;

  private MediaRange(String subtype, float weight) {
    this.subtype = subtype;
    this.weight = weight;
  }

  /** Reads "type/subtype" with optional parameters; the q parameter is the weight, 1 when absent. */
  public static MediaRange parse(String text) {
    String[] parts = text.split(";");
    String range = parts[0].trim();
    int slash = range.indexOf('/');
    if (slash < 0) {
      throw new IllegalArgumentException("not a media range: " + text);
    }
    float weight = 1f;
    for (int i = 1; i < parts.length; i += 1) {
      String param = parts[i].trim();
      if (param.startsWith("q=")) {
        weight = Float.parseFloat(param.substring(2).trim());
      }
    }
    return new MediaRange(range.substring(slash + 1), weight);
  }

  public String subtype() {
    return subtype;
  }

  public float weight() {
    return weight;
  }

}
