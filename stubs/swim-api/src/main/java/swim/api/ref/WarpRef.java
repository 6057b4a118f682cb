// Stand-in for the maker's swim.api.ref.WarpRef: something that can send commands to lanes.
package swim.api.ref;

import swim.structure.Value;
import swim.uri.Uri;

public interface WarpRef {

  /** Sends body to the lane laneUri of every agent of the node nodeUri, opening that node if needed. */
  void command(Uri nodeUri, Uri laneUri, Value body);

  void command(String nodeUri, String laneUri, Value body);

}
