// Stand-in for the maker's swim.structure.Bool: true or false.
package swim.structure;

public final class Bool extends Value {

  private static final Bool TRUE = new Bool(true);
  private static final Bool FALSE = new Bool(false);

  private final boolean value;

  private Bool(boolean value) {
    this.value = value;
  }

  public static Bool from(boolean value) {
    return value ? TRUE : FALSE;
  }

  @Override
  public boolean booleanValue() {
    return value;
  }

  @Override
  public String stringValue() {
    return Boolean.toString(value);
  }

}
