// Stand-in for the maker's swim.api.Link: a subscription to a node's lane.
package swim.api;

import swim.uri.Uri;

public interface Link {

  Uri nodeUri();

  Uri laneUri();

  /** Stops the subscription; no value arrives after this returns. */
  void close();

}
