// Stand-in for the maker's swim.structure.Slot: a field written as key: value.
package swim.structure;

public final class Slot extends Field {

  private Slot(Value key, Value value) {
    super(key, value);
  }

  public static Slot of(Value key, Value value) {
    return new Slot(key, value);
  }

  public static Slot of(String key, Value value) {
    return of(Text.from(key), value);
  }

}
