// Stand-in for the maker's swim.structure.Text: a string value.
package swim.structure;

public final class Text extends Value {

  private final String value;

  private Text(String value) {
    this.value = value;
  }

  public static Text from(String value) {
    return new Text(value);
  }

  @Override
  public String stringValue() {
    return value;
  }

  /** Text holding a number converts to it. */
  @Override
  public long longValue() {
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return (long) doubleValue();
    }
  }

  @Override
  public double doubleValue() {
    return Double.parseDouble(value.trim());
  }

  @Override
  public boolean booleanValue() {
    if ("true".equals(value)) {
      return true;
    } else if ("false".equals(value)) {
      return false;
    }
    throw new UnsupportedOperationException(value + " is not a boolean");
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Text && value.equals(((Text) other).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

}
