// Part of the stand-in for the maker's server: the command lane the host binds.
package swim.system;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import swim.api.lane.CommandLane;
import swim.structure.Form;
import swim.structure.Value;

final class CommandLaneModel<V> extends LaneModel implements CommandLane<V> {

  private final Form<V> form = form();
  private final List<Consumer<V>> handlers = new CopyOnWriteArrayList<>();

  CommandLaneModel(AgentModel owner) {
    super(owner);
  }

  @Override
  public CommandLane<V> onCommand(Consumer<V> onCommand) {
    handlers.add(onCommand);
    return this;
  }

  /** Called on the host thread. */
  void command(Value body) {
    V value = form.cast(body);
    for (Consumer<V> handler : handlers) {
      owner.run(() -> handler.accept(value));
    }
  }

}
