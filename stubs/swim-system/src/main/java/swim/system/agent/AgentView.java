// Stand-in for the maker's swim.system.agent.AgentView: the host's context of one agent.
package swim.system.agent;

import java.util.Map;
import swim.api.agent.AgentContext;
import swim.system.LaneBinding;
import swim.uri.Uri;

public abstract class AgentView implements AgentContext {

  /** The agent's @SwimLane lanes keyed by lane URI, superclass lanes first. */
  public abstract Map<Uri, LaneBinding> lanes();

}
