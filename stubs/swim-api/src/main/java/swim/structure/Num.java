// Stand-in for the maker's swim.structure.Num: a number value, integral or floating.
package swim.structure;

public final class Num extends Value {

  private final Number value;

  private Num(Number value) {
    this.value = value;
  }

  public static Num from(long value) {
    return new Num(value);
  }

  public static Num from(double value) {
    return new Num(value);
  }

  /**
   * Unlike swim, whose Num keeps big integers whole, this stub cuts a BigInteger or BigDecimal to
   * a long.
   */
  public static Num from(Number value) {
    if (value instanceof Double || value instanceof Float) {
      return from(value.doubleValue());
    }
    return from(value.longValue());
  }

  boolean isIntegral() {
    return value instanceof Long;
  }

  @Override
  public String stringValue() {
    return value.toString();
  }

  @Override
  public long longValue() {
    return value.longValue();
  }

  @Override
  public double doubleValue() {
    return value.doubleValue();
  }

  @Override
  public boolean booleanValue() {
    return value.doubleValue() != 0.0;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Num)) {
      return false;
    }
    Num that = (Num) other;
    return isIntegral() && that.isIntegral() ? value.longValue() == that.value.longValue()
        : value.doubleValue() == that.value.doubleValue();
  }

  @Override
  public int hashCode() {
    return Double.hashCode(value.doubleValue());
  }

}
