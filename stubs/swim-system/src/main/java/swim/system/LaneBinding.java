// Stand-in for the maker's swim.system.LaneBinding: a lane bound under a URI in an agent.
package swim.system;

import swim.api.Lane;
import swim.system.agent.AgentView;

public abstract class LaneBinding {

  LaneBinding() {
  }

  /** The lane as the agent of view sees it, or null when the binding belongs to another agent. */
  public abstract Lane getLaneView(AgentView view);

}
