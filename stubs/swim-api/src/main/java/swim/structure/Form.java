// Stand-in for the maker's swim.structure.Form: converts objects to and from structure.
package swim.structure;

public abstract class Form<T> {

  private static final Form<Object> VALUE_FORM = new Form<>() {
    @Override
    public Item mold(Object object) {
      return Value.fromObject(object);
    }

    @Override
    public Object cast(Item item) {
      return item.toValue();
    }
  };

  /** The key of the attribute that heads molded records, or null. */
  public String tag() {
    return null;
  }

  public abstract Item mold(T object);

  public abstract T cast(Item item);

  public static <T> Form<T> forClass(Class<T> type) {
    return new ClassForm<>(type);
  }

  /** Molds through Value.fromObject and casts an item to its value. */
  public static Form<Object> forValue() {
    return VALUE_FORM;
  }

}
