// Stand-in for the maker's swim.structure.Field: a keyed item, either an Attr or a Slot.
package swim.structure;

import java.util.Objects;

public abstract class Field extends Item {

  final Value key;
  final Value value;

  Field(Value key, Value value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public Value key() {
    return key;
  }

  @Override
  public Value toValue() {
    return value;
  }

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass()
        && key.equals(((Field) other).key) && value.equals(((Field) other).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), key, value);
  }

}
