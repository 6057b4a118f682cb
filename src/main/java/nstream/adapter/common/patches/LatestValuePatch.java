/*
 * Agent that keeps only the most recent addEvent value in the latest lane, replacing the previous
 * one on each command; extractValueFromEvent returns the event unchanged and is the hook for
 * reshaping it.
 */
package nstream.adapter.common.patches;

import nstream.adapter.common.NstreamAgent;

import swim.api.SwimLane;
import swim.api.lane.CommandLane;
import swim.api.lane.ValueLane;
import swim.structure.Value;

public class LatestValuePatch extends NstreamAgent {

  @SwimLane("latest")
  protected ValueLane<Value> latest = this.<Value>valueLane()
      .didSet((newValue, oldValue) -> {
        trace("(LatestValuePatch) " + nodeUri() + ".latest#didSet(): newValue=" + newValue
            + ", oldValue=" + oldValue);
      });

  @SwimLane("addEvent")
  protected CommandLane<Value> addEvent = this.<Value>commandLane()
      .onCommand(v -> {
        trace("(LatestValuePatch) " + nodeUri() + ".addEvent#onCommand(): value=" + v);
        latest.set(extractValueFromEvent(v));
      });

  protected Value extractValueFromEvent(Value event) {
    return event;
  }

  @Override
  public void didStart() {
    // Unlike the other patches, this log line has no class-name prefix.
    info(nodeUri() + ": didStart");
  }
}
