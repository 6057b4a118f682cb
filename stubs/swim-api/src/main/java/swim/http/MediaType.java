// Stand-in for the maker's swim.http.MediaType: a content type such as application/json.
package swim.http;

/**
 * No parameters here, unlike the library's media types.
 */
public final class MediaType {

  private final String type;
  private final String subtype;

  public MediaType(String type, String subtype) {
    this.type = type;
    this.subtype = subtype;
  }

  public static MediaType applicationJson() {
    return new MediaType("application", "json");
  }

  public static MediaType applicationXRecon() {
    return new MediaType("application", "x-recon");
  }

  public static MediaType textPlain() {
    return new MediaType("text", "plain");
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof MediaType && type.equals(((MediaType) other).type)
        && subtype.equals(((MediaType) other).subtype);
  }

  @Override
  public int hashCode() {
    return type.hashCode() * 31 + subtype.hashCode();
  }

  @Override
  public String toString() {
    return type + "/" + subtype;
  }

}
