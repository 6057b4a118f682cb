// Stand-in for the maker's reflective class forms: molds an object's fields to @tag{field: value, ...} and back.
package swim.structure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClassForm<T> extends Form<T> {

  private final Class<T> type;
  private final String tag;
  private final List<Field> fields = new ArrayList<>();

  ClassForm(Class<T> type) {
    this.type = type;
    // A class without @Tag fails here, while the library falls back to the simple class name.
    this.tag = type.getAnnotation(Tag.class).value();
    for (Field field : type.getDeclaredFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        field.setAccessible(true);
        fields.add(field);
      }
    }
  }

  @Override
  public String tag() {
    return tag;
  }

  @Override
  public Item mold(T object) {
    if (object == null) {
      return Value.extant();
    }
    Record record = Record.create(fields.size() + 1).attr(tag);
    try {
      for (Field field : fields) {
        record.slot(field.getName(), moldField(field.get(object)));
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return record;
  }

  private static Value moldField(Object object) {
    if (object instanceof List) {
      Record record = Record.create();
      for (Object element : (List<?>) object) {
        record.add(Value.fromObject(element));
      }
      return record;
    } else if (object instanceof Map) {
      Record record = Record.create();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
        record.slot(Value.fromObject(entry.getKey()), Value.fromObject(entry.getValue()));
      }
      return record;
    }
    return Value.fromObject(object);
  }

  /** Builds the object through its no-argument constructor, then sets each field that has a slot. */
  @Override
  public T cast(Item item) {
    Value value = item.toValue();
    if (!(value instanceof Record) || value.head() instanceof Attr && !tag.equals(value.head().key().stringValue())) {
      return null;
    }
    try {
      Constructor<T> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      T object = constructor.newInstance();
      for (Field field : fields) {
        Value slot = value.get(field.getName());
        if (slot.isDefined()) {
          Object cast = castField(field.getType(), slot);
          if (cast != null || !field.getType().isPrimitive()) {
            field.set(object, cast);
          }
        }
      }
      return object;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot cast " + value + " to " + type.getName(), e);
    }
  }

  /**
   * Only long, int, String, List and Map fields are converted, lists to strings and maps to string
   * pairs; any other field type gets the structure value itself, where the library casts each
   * field through its own form.
   */
  private static Object castField(Class<?> type, Value value) {
    if (!value.isDistinct()) {
      return null;
    } else if (type == long.class || type == Long.class) {
      return value.longValue();
    } else if (type == int.class || type == Integer.class) {
      return value.intValue();
    } else if (type == String.class) {
      return value.stringValue();
    } else if (type == List.class) {
      List<String> list = new ArrayList<>();
      for (Item element : value instanceof Record ? value : Record.of(value)) {
        list.add(element.stringValue());
      }
      return list;
    } else if (type == Map.class) {
      Map<String, String> map = new LinkedHashMap<>();
      for (Item element : value) {
        map.put(element.key().stringValue(), element.toValue().stringValue());
      }
      return map;
    }
    return value;
  }

}
