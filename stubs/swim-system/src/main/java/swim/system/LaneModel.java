// Part of the stand-in for the maker's server: the base of the lanes the host binds.
package swim.system;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import swim.api.Lane;
import swim.api.Link;
import swim.structure.Form;
import swim.structure.Record;
import swim.structure.Value;
import swim.system.agent.AgentView;

abstract class LaneModel extends LaneBinding implements Lane {

  final AgentModel owner;
  private final List<LinkModel> links = new CopyOnWriteArrayList<>();

  LaneModel(AgentModel owner) {
    this.owner = owner;
  }

  /** Lanes use a form that molds through Value.fromObject and casts to the item's value. */
  @SuppressWarnings("unchecked")
  static <T> Form<T> form() {
    return (Form<T>) (Form<?>) Form.forValue();
  }

  /** Map entries as a record of key: value slots. */
  static <K, V> Value entriesState(Map<K, V> entries, Form<K> keyForm, Form<V> valueForm) {
    Record record = Record.create(entries.size());
    for (Map.Entry<K, V> entry : entries.entrySet()) {
      record.slot(keyForm.mold(entry.getKey()).toValue(), valueForm.mold(entry.getValue()).toValue());
    }
    return record;
  }

  @Override
  public Lane getLaneView(AgentView view) {
    return view == owner ? this : null;
  }

  /** The lane's state as a link or Host.get sees it; link is null for Host.get. */
  Value state(Link link) {
    throw new UnsupportedOperationException(getClass().getSimpleName() + " has no state to link or read");
  }

  void link(LinkModel link) {
    links.add(link);
    send(link);
  }

  void unlink(LinkModel link) {
    links.remove(link);
  }

  /** Sends the current state to every link; deliveries are queued on the host thread. */
  void publish() {
    for (LinkModel link : links) {
      send(link);
    }
  }

  private void send(LinkModel link) {
    if (link.isClosed()) {
      return;
    }
    final Value value;
    try {
      value = state(link);
    } catch (RuntimeException | Error error) {
      owner.didFail(error);
      return;
    }
    owner.host.submit(() -> link.deliver(value));
  }

}
