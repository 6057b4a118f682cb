// Stand-in for the maker's swim.api.agent.AgentContext: what the host gives an agent.
package swim.api.agent;

import java.util.List;
import swim.api.http.HttpLane;
import swim.api.lane.CommandLane;
import swim.api.lane.DemandLane;
import swim.api.lane.JoinValueLane;
import swim.api.lane.MapLane;
import swim.api.lane.ValueLane;
import swim.api.ref.WarpRef;
import swim.concurrent.Stage;
import swim.concurrent.TimerRef;
import swim.structure.Value;
import swim.uri.Uri;
import swim.util.Log;

public interface AgentContext extends WarpRef, Log {

  Uri nodeUri();

  /** The agent's prop of that key, or Absent. */
  Value getProp(String key);

  /** Every agent of the same node, this one included. */
  List<Agent> agents();

  void fail(Object message);

  /** Runs work on the agent's host thread. */
  Stage stage();

  /** Runs work on a pool where it may block. */
  Stage asyncStage();

  /** Calls timer on the agent's host thread after delay milliseconds. */
  TimerRef setTimer(long delay, Runnable timer);

  <V> CommandLane<V> commandLane();

  <V> ValueLane<V> valueLane();

  <K, V> MapLane<K, V> mapLane();

  <K, V> JoinValueLane<K, V> joinValueLane();

  <V> DemandLane<V> demandLane();

  <V> HttpLane<V> httpLane();

}
