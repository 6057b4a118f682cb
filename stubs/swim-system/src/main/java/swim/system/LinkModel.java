// Part of the stand-in for the maker's server: a link from a caller to a node's lane.
package swim.system;

import java.util.function.Consumer;
import swim.api.Link;
import swim.structure.Value;
import swim.uri.Uri;

final class LinkModel implements Link {

  private final Uri nodeUri;
  private final Uri laneUri;
  private final Consumer<Value> onValue;
  private volatile boolean closed;
  private volatile LaneModel lane;

  LinkModel(Uri nodeUri, Uri laneUri, Consumer<Value> onValue) {
    this.nodeUri = nodeUri;
    this.laneUri = laneUri;
    this.onValue = onValue;
  }

  Uri nodeUri() {
    return nodeUri;
  }

  Uri laneUri() {
    return laneUri;
  }

  boolean isClosed() {
    return closed;
  }

  /** Called on the host thread once the link reaches its lane. */
  void attach(LaneModel lane) {
    this.lane = lane;
    if (!closed) {
      lane.link(this);
    }
  }

  /** Called on the host thread. */
  void deliver(Value value) {
    if (!closed) {
      onValue.accept(value);
    }
  }

  void close() {
    closed = true;
    LaneModel lane = this.lane;
    if (lane != null) {
      lane.unlink(this);
    }
  }

}
