// Part of the stand-in for the maker's server: the demand lane the host binds.
package swim.system;

import java.util.function.Function;
import swim.api.Link;
import swim.api.lane.DemandLane;
import swim.structure.Form;
import swim.structure.Value;

final class DemandLaneModel<V> extends LaneModel implements DemandLane<V> {

  private final Form<V> form = form();
  private volatile Function<Link, V> onCue;

  DemandLaneModel(AgentModel owner) {
    super(owner);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <W> DemandLane<W> onCue(Function<Link, W> onCue) {
    this.onCue = (Function<Link, V>) (Function<Link, ?>) onCue;
    return (DemandLane<W>) this;
  }

  @Override
  public void cue() {
    owner.onHost(this::publish);
  }

  /** Runs onCue on the host thread, where publish and link call it. */
  @Override
  Value state(Link link) {
    Function<Link, V> onCue = this.onCue;
    if (onCue == null) {
      throw new IllegalStateException("demand lane has no onCue");
    }
    return form.mold(onCue.apply(link)).toValue();
  }

}
