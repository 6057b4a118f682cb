// Stand-in for the maker's swim.structure.Value: an item that is not a field.
package swim.structure;

public abstract class Value extends Item {

  Value() {
  }

  public static Value absent() {
    return Absent.absent();
  }

  public static Value extant() {
    return Extant.extant();
  }

  public static Value fromObject(Object object) {
    if (object == null) {
      return extant();
    } else if (object instanceof Value) {
      return (Value) object;
    } else if (object instanceof String) {
      return Text.from((String) object);
    } else if (object instanceof Number) {
      return Num.from((Number) object);
    } else if (object instanceof Boolean) {
      return Bool.from((Boolean) object);
    } else if (object instanceof byte[]) {
      return Data.wrap((byte[]) object);
    }
    throw new IllegalArgumentException("No Value for " + object.getClass().getName());
  }

  @Override
  public Value toValue() {
    return this;
  }

  @Override
  public String stringValue() {
    throw new UnsupportedOperationException(this + " has no string value");
  }

  @Override
  public long longValue() {
    throw new UnsupportedOperationException(this + " has no number value");
  }

  @Override
  public double doubleValue() {
    throw new UnsupportedOperationException(this + " has no number value");
  }

  @Override
  public boolean booleanValue() {
    throw new UnsupportedOperationException(this + " has no boolean value");
  }

}
