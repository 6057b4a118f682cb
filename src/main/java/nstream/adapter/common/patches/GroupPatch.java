/*
 * Agent that keeps a join lane of member agents. A joinGroup command opens a downlink keyed by the
 * command's uri field to the named lane of that node, so each member's lane state is mirrored
 * under its key in agents; leaveGroup removes the key. Both commands expect a record with uri and
 * memberLane slots.
 */
package nstream.adapter.common.patches;

import nstream.adapter.common.NstreamAgent;

import swim.api.SwimLane;
import swim.api.lane.CommandLane;
import swim.api.lane.JoinValueLane;
import swim.structure.Value;
import swim.uri.Uri;

public class GroupPatch extends NstreamAgent {

  @SwimLane("agents")
  protected JoinValueLane<Value, Value> agents = this.<Value, Value>joinValueLane()
      .didUpdate((key, newValue, oldValue) -> {
        trace("(GroupPatch) " + nodeUri() + ".agents#didUpdate(): key=" + key + ", newValue=" + newValue + ", "
            + "oldValue=" + oldValue);
      });

  @SwimLane("joinGroup")
  protected CommandLane<Value> joinGroup = this.<Value>commandLane()
      .onCommand(v -> {
        trace("(GroupPatch) " + nodeUri() + ".joinGroup#onCommand(): value=" + v);
        Value key = extractKeyFromValue(v);
        String lane = extractMemberLaneFromValue(v);
        // The key Value itself is cast to a Uri to address the member node, so it must hold a
        // parseable URI.
        agents.downlink(key)
            .nodeUri(Uri.form().cast(key))
            .laneUri(lane)
            .open();
      });

  @SwimLane("leaveGroup")
  protected CommandLane<Value> leaveGroup = this.<Value>commandLane()
      .onCommand(v -> {
        trace("(GroupPatch) " + nodeUri() + ".leaveGroup#onCommand(): value=" + v);
        Value key = extractKeyFromValue(v);
        agents.remove(key);
      });

  protected Value extractKeyFromValue(Value value) {
    return value.get("uri");
  }

  protected String extractMemberLaneFromValue(Value value) {
    // Null when the memberLane slot is missing or not text.
    return value.get("memberLane").stringValue(null);
  }

  @Override
  public void didStart() {
    info("(GroupPatch) " + nodeUri() + ": didStart");
  }
}
