// Stand-in for the maker's swim.api.lane.DemandLane: a lane that computes its value only when cued.
package swim.api.lane;

import java.util.function.Function;
import swim.api.Lane;
import swim.api.Link;

public interface DemandLane<V> extends Lane {

  /**
   * Sets the function that computes the value sent to a link. The lane's value type follows the
   * function's, so an untyped demandLane() can still be assigned to a typed field.
   */
  <W> DemandLane<W> onCue(Function<Link, W> onCue);

  /** Computes a value for each link through onCue and sends it. */
  void cue();

}
