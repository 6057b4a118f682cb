// Stand-in for the maker's swim.api.agent.AbstractAgent: the base class of agents, forwarding to its context.
package swim.api.agent;

import java.util.function.Supplier;
import swim.api.http.HttpLane;
import swim.api.lane.CommandLane;
import swim.api.lane.DemandLane;
import swim.api.lane.JoinValueLane;
import swim.api.lane.MapLane;
import swim.api.lane.ValueLane;
import swim.concurrent.Stage;
import swim.concurrent.TimerRef;
import swim.structure.Value;
import swim.uri.Uri;

public abstract class AbstractAgent implements Agent {

  private static final ThreadLocal<AgentContext> CONSTRUCTING = new ThreadLocal<>();

  private final AgentContext context;

  /** Takes the context the host set up, so subclass constructors and lane field initializers can use it. */
  public AbstractAgent() {
    this.context = CONSTRUCTING.get();
    if (this.context == null) {
      throw new IllegalStateException(getClass().getName() + " must be constructed by a host");
    }
  }

  /** The host builds each agent through this, with its context set for the constructor. */
  public static <A extends Agent> A construct(AgentContext context, Supplier<A> constructor) {
    CONSTRUCTING.set(context);
    try {
      return constructor.get();
    } finally {
      CONSTRUCTING.remove();
    }
  }

  @Override
  public AgentContext agentContext() {
    return context;
  }

  public Uri nodeUri() {
    return context.nodeUri();
  }

  public Value getProp(String key) {
    return context.getProp(key);
  }

  @Override
  public void didStart() {
  }

  @Override
  public void willStop() {
  }

  /** By default the failure is printed with the node URI. */
  @Override
  public void didFail(Throwable error) {
    context.fail(error);
  }

  public void trace(Object message) {
    context.trace(message);
  }

  public void debug(Object message) {
    context.debug(message);
  }

  public void info(Object message) {
    context.info(message);
  }

  public void warn(Object message) {
    context.warn(message);
  }

  public void error(Object message) {
    context.error(message);
  }

  public void fail(Object message) {
    context.fail(message);
  }

  public Stage stage() {
    return context.stage();
  }

  public Stage asyncStage() {
    return context.asyncStage();
  }

  public TimerRef setTimer(long delay, Runnable timer) {
    return context.setTimer(delay, timer);
  }

  public void command(Uri nodeUri, Uri laneUri, Value body) {
    context.command(nodeUri, laneUri, body);
  }

  public <V> CommandLane<V> commandLane() {
    return context.commandLane();
  }

  public <V> ValueLane<V> valueLane() {
    return context.valueLane();
  }

  public <K, V> MapLane<K, V> mapLane() {
    return context.mapLane();
  }

  public <K, V> JoinValueLane<K, V> joinValueLane() {
    return context.joinValueLane();
  }

  public <V> DemandLane<V> demandLane() {
    return context.demandLane();
  }

  public <V> HttpLane<V> httpLane() {
    return context.httpLane();
  }

}
