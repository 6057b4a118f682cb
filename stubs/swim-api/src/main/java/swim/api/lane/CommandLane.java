// Stand-in for the maker's swim.api.lane.CommandLane: a lane that hands each command to its handlers.
package swim.api.lane;

import java.util.function.Consumer;
import swim.api.Lane;

public interface CommandLane<V> extends Lane {

  /** Adds a handler; every handler gets every later command, in the order they were added. */
  CommandLane<V> onCommand(Consumer<V> onCommand);

}
