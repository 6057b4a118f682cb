// Stand-in for the maker's swim.structure.Item: the base of every field and value of the data model.
package swim.structure;

import java.util.Collections;
import java.util.Iterator;

public abstract class Item implements Iterable<Item> {

  Item() {
  }

  /** The key of a field; Absent for a value. */
  public Value key() {
    return Value.absent();
  }

  /** The value of a field, or the value itself. */
  public abstract Value toValue();

  public Item head() {
    return Value.absent();
  }

  public Record tail() {
    return Record.create();
  }

  public int length() {
    return 0;
  }

  public Item getItem(int index) {
    return Value.absent();
  }

  public Value get(String key) {
    return get(Text.from(key));
  }

  public Value get(Value key) {
    return Value.absent();
  }

  public Value getAttr(String key) {
    return Value.absent();
  }

  /** False for Absent and Extant. */
  public boolean isDistinct() {
    return true;
  }

  /** False only for Absent. */
  public boolean isDefined() {
    return true;
  }

  public String stringValue() {
    return toValue().stringValue();
  }

  public String stringValue(String orElse) {
    try {
      return stringValue();
    } catch (RuntimeException e) {
      return orElse;
    }
  }

  public int intValue() {
    return (int) longValue();
  }

  public int intValue(int orElse) {
    try {
      return intValue();
    } catch (RuntimeException e) {
      return orElse;
    }
  }

  public long longValue() {
    return toValue().longValue();
  }

  public double doubleValue() {
    return toValue().doubleValue();
  }

  public boolean booleanValue() {
    return toValue().booleanValue();
  }

  public boolean booleanValue(boolean orElse) {
    try {
      return booleanValue();
    } catch (RuntimeException e) {
      return orElse;
    }
  }

  /** Evaluates this item against a scope; only expressions select anything. */
  public Item evaluate(Item scope) {
    return this;
  }

  @Override
  public Iterator<Item> iterator() {
    return Collections.emptyIterator();
  }

  /** Writes Recon. */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    ReconWriter.writeItem(builder, this);
    return builder.toString();
  }

}
