// Part of the stand-in for the maker's server: the value lane the host binds.
package swim.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import swim.api.Link;
import swim.api.lane.ValueLane;
import swim.structure.Form;
import swim.structure.Value;

final class ValueLaneModel<V> extends LaneModel implements ValueLane<V> {

  private final Form<V> form = form();
  private final List<BiConsumer<V, V>> didSet = new CopyOnWriteArrayList<>();
  private V value = form.cast(Value.absent());

  ValueLaneModel(AgentModel owner) {
    super(owner);
  }

  @Override
  public Form<V> valueForm() {
    return form;
  }

  @Override
  public synchronized V get() {
    return value;
  }

  @Override
  public V set(V newValue) {
    final V oldValue;
    synchronized (this) {
      oldValue = value;
      value = newValue;
    }
    owner.onHost(() -> {
      for (BiConsumer<V, V> handler : didSet) {
        owner.run(() -> handler.accept(newValue, oldValue));
      }
    });
    publish();
    return oldValue;
  }

  @Override
  public ValueLane<V> didSet(BiConsumer<V, V> handler) {
    didSet.add(handler);
    return this;
  }

  @Override
  Value state(Link link) {
    return form.mold(get()).toValue();
  }

}
