/*
 * Agent whose addEvent command lane accepts any value and only traces it, storing nothing; its
 * startup is logged at info level.
 */
package nstream.adapter.common.patches;

import swim.api.SwimLane;
import swim.api.agent.AbstractAgent;
import swim.api.lane.CommandLane;
import swim.structure.Value;

public class EventReceivePatch extends AbstractAgent {

  @SwimLane("addEvent")
  protected CommandLane<Value> addEvent = this.<Value>commandLane()
      .onCommand(v -> {
        trace("(EventReceivePatch) " + nodeUri() + ".addEvent#onCommand(): value=" + v);
      });

  @Override
  public void didStart() {
    info("(EventReceivePatch) " + nodeUri() + ": didStart");
  }
}
