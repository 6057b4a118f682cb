// Part of the stand-in for the maker's server: the map lane the host binds, sorted by key.
package swim.system;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;
import swim.api.Link;
import swim.api.lane.MapLane;
import swim.structure.Form;
import swim.structure.Value;

final class MapLaneModel<K, V> extends LaneModel implements MapLane<K, V> {

  private final Form<K> keyForm = form();
  private final Form<V> valueForm = form();
  private final TreeMap<K, V> entries = new TreeMap<>();
  private final List<DidUpdate<K, V>> didUpdate = new CopyOnWriteArrayList<>();
  private final List<IntConsumer> didDrop = new CopyOnWriteArrayList<>();

  MapLaneModel(AgentModel owner) {
    super(owner);
  }

  @Override
  public Form<K> keyForm() {
    return keyForm;
  }

  @Override
  public Form<V> valueForm() {
    return valueForm;
  }

  @Override
  public V put(K key, V value) {
    final V oldValue;
    synchronized (this) {
      oldValue = entries.put(key, value);
    }
    owner.onHost(() -> {
      for (DidUpdate<K, V> handler : didUpdate) {
        owner.run(() -> handler.didUpdate(key, value, oldValue));
      }
    });
    publish();
    return oldValue;
  }

  @Override
  public synchronized int size() {
    return entries.size();
  }

  @Override
  public synchronized Set<Map.Entry<K, V>> entrySet() {
    return new TreeMap<>(entries).entrySet();
  }

  @Override
  public void drop(int lower) {
    if (lower <= 0) {
      return;
    }
    synchronized (this) {
      for (int i = 0; i < lower && !entries.isEmpty(); i += 1) {
        entries.pollFirstEntry();
      }
    }
    owner.onHost(() -> {
      for (IntConsumer handler : didDrop) {
        owner.run(() -> handler.accept(lower));
      }
    });
    publish();
  }

  @Override
  public MapLane<K, V> didUpdate(DidUpdate<K, V> handler) {
    didUpdate.add(handler);
    return this;
  }

  @Override
  public MapLane<K, V> didDrop(IntConsumer handler) {
    didDrop.add(handler);
    return this;
  }

  /** The entries in key order, as a record of key: value slots. */
  @Override
  synchronized Value state(Link link) {
    return entriesState(entries, keyForm, valueForm);
  }

}
