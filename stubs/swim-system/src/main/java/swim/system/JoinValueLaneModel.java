// Part of the stand-in for the maker's server: the join value lane the host binds.
package swim.system;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import swim.api.Link;
import swim.api.lane.JoinValueLane;
import swim.structure.Form;
import swim.structure.Value;
import swim.uri.Uri;

final class JoinValueLaneModel<K, V> extends LaneModel implements JoinValueLane<K, V> {

  private final Form<K> keyForm = form();
  private final Form<V> valueForm = form();
  private final Map<K, V> entries = new LinkedHashMap<>();
  private final Map<K, LinkModel> downlinks = new HashMap<>();
  private final List<DidUpdate<K, V>> didUpdate = new CopyOnWriteArrayList<>();

  JoinValueLaneModel(AgentModel owner) {
    super(owner);
  }

  @Override
  public Downlink downlink(K key) {
    return new Downlink() {
      private Uri nodeUri;
      private String laneUri;

      @Override
      public Downlink nodeUri(Uri nodeUri) {
        this.nodeUri = nodeUri;
        return this;
      }

      @Override
      public Downlink laneUri(String laneUri) {
        this.laneUri = laneUri;
        return this;
      }

      @Override
      public Downlink open() {
        if (nodeUri == null || laneUri == null) {
          throw new IllegalStateException("downlink of " + key + " needs a node URI and a lane URI, got "
              + nodeUri + " and " + laneUri);
        }
        LinkModel link = new LinkModel(nodeUri, Uri.parse(laneUri), value -> owner.run(() -> update(key, value)));
        LinkModel old;
        synchronized (JoinValueLaneModel.this) {
          old = downlinks.put(key, link);
        }
        if (old != null) {
          old.close();
        }
        owner.host.open(link);
        return this;
      }
    };
  }

  /** Called on the host thread with each value of an entry's link. */
  private void update(K key, Value value) {
    V newValue = valueForm.cast(value);
    final V oldValue;
    synchronized (this) {
      oldValue = entries.put(key, newValue);
    }
    for (DidUpdate<K, V> handler : didUpdate) {
      owner.run(() -> handler.didUpdate(key, newValue, oldValue));
    }
    publish();
  }

  @Override
  public V remove(K key) {
    final LinkModel link;
    final V oldValue;
    synchronized (this) {
      link = downlinks.remove(key);
      oldValue = entries.remove(key);
    }
    if (link != null) {
      link.close();
    }
    publish();
    return oldValue;
  }

  @Override
  public JoinValueLane<K, V> didUpdate(DidUpdate<K, V> handler) {
    didUpdate.add(handler);
    return this;
  }

  /** The entries in the order they first arrived, as a record of key: value slots. */
  @Override
  synchronized Value state(Link link) {
    return entriesState(entries, keyForm, valueForm);
  }

}
