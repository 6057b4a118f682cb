// Stand-in for the maker's swim.api.lane.JoinValueLane: entries that each follow another node's lane.
package swim.api.lane;

import swim.api.Lane;
import swim.uri.Uri;

public interface JoinValueLane<K, V> extends Lane {

  /** Starts building the link that keeps the entry of key at a lane's latest value. */
  Downlink downlink(K key);

  /** Closes the entry's link and removes the entry; returns its last value. */
  V remove(K key);

  JoinValueLane<K, V> didUpdate(DidUpdate<K, V> didUpdate);

  @FunctionalInterface
  interface DidUpdate<K, V> {
    void didUpdate(K key, V newValue, V oldValue);
  }

  interface Downlink {

    Downlink nodeUri(Uri nodeUri);

    Downlink laneUri(String laneUri);

    /** Links the entry, replacing any earlier link of the same key. */
    Downlink open();

  }

}
