// Stand-in for the maker's swim.structure.Record: a mutable, ordered collection of items.
package swim.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Record here is a concrete class that keeps its items in one ArrayList and does not implement
 * java.util.List. Swim's Record is abstract, implements List<Item>, and its create methods return
 * a subclass.
 */
public class Record extends Value {

  private final List<Item> items;

  Record(int capacity) {
    this.items = new ArrayList<>(capacity);
  }

  public static Record create() {
    return new Record(8);
  }

  public static Record create(int capacity) {
    return new Record(capacity);
  }

  public static Record empty() {
    return create();
  }

  /** Builds a record of items, wrapping each non-item object with Value.fromObject. */
  public static Record of(Object... objects) {
    Record record = create(objects.length);
    for (Object object : objects) {
      record.add(object instanceof Item ? (Item) object : Value.fromObject(object));
    }
    return record;
  }

  @Override
  public Item head() {
    return items.isEmpty() ? Value.absent() : items.get(0);
  }

  @Override
  public Record tail() {
    Record tail = create(Math.max(items.size() - 1, 0));
    for (int i = 1; i < items.size(); i++) {
      tail.add(items.get(i));
    }
    return tail;
  }

  @Override
  public int length() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  @Override
  public Item getItem(int index) {
    return index >= 0 && index < items.size() ? items.get(index) : Value.absent();
  }

  @Override
  public Value get(Value key) {
    for (Item item : items) {
      if (item instanceof Field && item.key().equals(key)) {
        return item.toValue();
      }
    }
    return Value.absent();
  }

  @Override
  public Value getAttr(String key) {
    for (Item item : items) {
      if (item instanceof Attr && item.key().stringValue().equals(key)) {
        return item.toValue();
      }
    }
    return Value.absent();
  }

  @Override
  public Iterator<Item> iterator() {
    return items.iterator();
  }

  public Stream<Item> stream() {
    return items.stream();
  }

  public boolean add(Item item) {
    return items.add(item);
  }

  public boolean addAll(Record record) {
    return items.addAll(record.items);
  }

  public Record item(Item item) {
    add(item);
    return this;
  }

  public Record item(String value) {
    return item(Text.from(value));
  }

  public Record item(long value) {
    return item(Num.from(value));
  }

  public Record attr(String key) {
    return item(Attr.of(key));
  }

  public Record attr(String key, Value value) {
    return item(Attr.of(key, value));
  }

  public Record attr(String key, String value) {
    return item(Attr.of(key, value));
  }

  public Record slot(Value key, Value value) {
    return item(Slot.of(key, value));
  }

  public Record slot(String key, Value value) {
    return item(Slot.of(key, value));
  }

  public Record slot(String key, String value) {
    return slot(key, Value.fromObject(value));
  }

  public Record slot(String key, long value) {
    return slot(key, Num.from(value));
  }

  public Record slot(String key, double value) {
    return slot(key, Num.from(value));
  }

  /** Replaces the value of the first field with this key, or appends a slot. */
  public Record updatedSlot(Value key, Value value) {
    for (int i = 0; i < items.size(); i++) {
      Item item = items.get(i);
      if (item instanceof Field && item.key().equals(key)) {
        items.set(i, item instanceof Attr ? Attr.of((Text) key, value) : Slot.of(key, value));
        return this;
      }
    }
    return slot(key, value);
  }

  public Record updatedSlot(String key, Value value) {
    return updatedSlot(Text.from(key), value);
  }

  public Record updated(String key, Value value) {
    return updatedSlot(key, value);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Record && items.equals(((Record) other).items);
  }

  @Override
  public int hashCode() {
    return items.hashCode();
  }

}
