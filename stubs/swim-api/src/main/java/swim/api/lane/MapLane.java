// Stand-in for the maker's swim.api.lane.MapLane: a lane holding entries sorted by key.
package swim.api.lane;

import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;
import swim.api.Lane;
import swim.structure.Form;

public interface MapLane<K, V> extends Lane {

  Form<K> keyForm();

  Form<V> valueForm();

  /** Sets an entry, calls didUpdate(key, newValue, oldValue) and sends the entries to links; returns the old value. */
  V put(K key, V value);

  int size();

  /** A snapshot of the entries in key order. */
  Set<Map.Entry<K, V>> entrySet();

  /** Removes the lower entries with the lowest keys, then calls didDrop(lower). */
  void drop(int lower);

  MapLane<K, V> didUpdate(DidUpdate<K, V> didUpdate);

  MapLane<K, V> didDrop(IntConsumer didDrop);

  @FunctionalInterface
  interface DidUpdate<K, V> {
    void didUpdate(K key, V newValue, V oldValue);
  }

}
