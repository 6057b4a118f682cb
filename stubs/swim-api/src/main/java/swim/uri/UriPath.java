// Stand-in for the maker's swim.uri.UriPath: a path built from separators and percent-encoded segments.
package swim.uri;

import java.nio.charset.StandardCharsets;

public final class UriPath {

  private final String text;

  private UriPath(String text) {
    this.text = text;
  }

  /** A "/" component is a separator; every other component is a segment, percent-encoded as needed. */
  public static UriPath of(String... components) {
    StringBuilder builder = new StringBuilder();
    for (String component : components) {
      if ("/".equals(component)) {
        builder.append('/');
      } else {
        encodeSegment(builder, component);
      }
    }
    return new UriPath(builder.toString());
  }

  static void encodeSegment(StringBuilder builder, String segment) {
    for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
      char c = (char) (b & 0xff);
      if (c < 0x80 && (Character.isLetterOrDigit(c) || "-._~!$&'()*+,;=:@".indexOf(c) >= 0)) {
        builder.append(c);
      } else {
        builder.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xf, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
      }
    }
  }

  @Override
  public String toString() {
    return text;
  }

}
