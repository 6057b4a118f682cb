// Stand-in for the maker's swim.api.lane.ValueLane: a lane holding one value that links follow.
package swim.api.lane;

import java.util.function.BiConsumer;
import swim.api.Lane;
import swim.structure.Form;

public interface ValueLane<V> extends Lane {

  Form<V> valueForm();

  /** The current value; Absent until the first set. */
  V get();

  /** Replaces the value, calls didSet(newValue, oldValue) and sends the value to links; returns the old value. */
  V set(V value);

  /** Adds a handler called with (newValue, oldValue) after each set. */
  ValueLane<V> didSet(BiConsumer<V, V> didSet);

}
