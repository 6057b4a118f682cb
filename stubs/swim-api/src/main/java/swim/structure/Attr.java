// Stand-in for the maker's swim.structure.Attr: a field written as @key(value).
package swim.structure;

public final class Attr extends Field {

  private Attr(Text key, Value value) {
    super(key, value);
  }

  public static Attr of(Text key, Value value) {
    return new Attr(key, value);
  }

  public static Attr of(String key, Value value) {
    return of(Text.from(key), value);
  }

  public static Attr of(String key, String value) {
    return of(Text.from(key), Text.from(value));
  }

  public static Attr of(String key) {
    return of(Text.from(key), Value.extant());
  }

}
