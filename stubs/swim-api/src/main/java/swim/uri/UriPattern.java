// Stand-in for the maker's swim.uri.UriPattern: a path whose ":name" segments are filled in by apply.
package swim.uri;

public final class UriPattern {

  private final String[] segments;

  private UriPattern(String[] segments) {
    this.segments = segments;
  }

  public static UriPattern parse(String pattern) {
    return new UriPattern(pattern.split("/", -1));
  }

  /** Fills the ":name" segments with the arguments, in order, percent-encoded. */
  public Uri apply(String... args) {
    StringBuilder builder = new StringBuilder();
    int next = 0;
    for (int i = 0; i < segments.length; i++) {
      if (i > 0) {
        builder.append('/');
      }
      if (segments[i].startsWith(":")) {
        UriPath.encodeSegment(builder, args[next++]);
      } else {
        builder.append(segments[i]);
      }
    }
    return Uri.parse(builder.toString());
  }

}
