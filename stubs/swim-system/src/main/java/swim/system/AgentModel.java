// Part of the stand-in for the maker's server: the context the host gives one agent.
package swim.system;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import swim.api.SwimLane;
import swim.api.agent.Agent;
import swim.api.http.HttpLane;
import swim.api.lane.CommandLane;
import swim.api.lane.DemandLane;
import swim.api.lane.JoinValueLane;
import swim.api.lane.MapLane;
import swim.api.lane.ValueLane;
import swim.concurrent.Stage;
import swim.concurrent.TimerRef;
import swim.structure.Value;
import swim.system.agent.AgentView;
import swim.uri.Uri;

final class AgentModel extends AgentView {

  final Host host;
  private final Uri nodeUri;
  private final Value props;
  private final List<AgentModel> node;
  private final Map<Uri, LaneBinding> lanes = new LinkedHashMap<>();
  private final Stage stage = new StageModel(this, false);
  private final Stage asyncStage = new StageModel(this, true);
  private Agent agent;

  AgentModel(Host host, Uri nodeUri, Value props, List<AgentModel> node) {
    this.host = host;
    this.nodeUri = nodeUri;
    this.props = props;
    this.node = node;
  }

  Agent agent() {
    return agent;
  }

  /** Takes the constructed agent and binds each @SwimLane field, superclass fields first. */
  void bind(Agent agent) {
    this.agent = agent;
    List<Class<?>> classes = new ArrayList<>();
    for (Class<?> type = agent.getClass(); type != null; type = type.getSuperclass()) {
      classes.add(0, type);
    }
    for (Class<?> type : classes) {
      for (Field field : type.getDeclaredFields()) {
        SwimLane annotation = field.getAnnotation(SwimLane.class);
        if (annotation == null) {
          continue;
        }
        field.setAccessible(true);
        Object lane;
        try {
          lane = field.get(agent);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException("cannot read lane field " + field, e);
        }
        if (!(lane instanceof LaneModel) || ((LaneModel) lane).owner != this) {
          throw new IllegalStateException("@SwimLane field " + field + " holds no lane of this agent: " + lane);
        }
        lanes.put(Uri.parse(annotation.value()), (LaneModel) lane);
      }
    }
  }

  /** Runs a callback of this agent; an exception goes to its didFail. */
  void run(Runnable callback) {
    try {
      callback.run();
    } catch (RuntimeException | Error error) {
      didFail(error);
    }
  }

  /** Runs work now if on the host thread, else queues it there. */
  void onHost(Runnable work) {
    if (host.onHostThread()) {
      work.run();
    } else {
      host.submit(work);
    }
  }

  /** Hands an error to the agent's didFail on the host thread; a failing didFail is reported by the host. */
  void didFail(Throwable error) {
    onHost(() -> {
      try {
        agent.didFail(error);
      } catch (RuntimeException | Error failure) {
        failure.addSuppressed(error);
        host.failure(nodeUri, failure);
      }
    });
  }

  @Override
  public Map<Uri, LaneBinding> lanes() {
    return Collections.unmodifiableMap(lanes);
  }

  @Override
  public Uri nodeUri() {
    return nodeUri;
  }

  @Override
  public Value getProp(String key) {
    return props.get(key);
  }

  @Override
  public List<Agent> agents() {
    List<Agent> agents = new ArrayList<>();
    for (AgentModel model : node) {
      agents.add(model.agent);
    }
    return agents;
  }

  @Override
  public void trace(Object message) {
    host.log("TRACE", nodeUri, message);
  }

  @Override
  public void debug(Object message) {
    host.log("DEBUG", nodeUri, message);
  }

  @Override
  public void info(Object message) {
    host.log("INFO", nodeUri, message);
  }

  @Override
  public void warn(Object message) {
    host.log("WARN", nodeUri, message);
  }

  @Override
  public void error(Object message) {
    host.log("ERROR", nodeUri, message);
  }

  /** A Throwable is printed with its stack trace and recorded in Host.failures(). */
  @Override
  public void fail(Object message) {
    if (message instanceof Throwable) {
      host.failure(nodeUri, (Throwable) message);
    } else {
      host.log("FAIL", nodeUri, message);
    }
  }

  @Override
  public Stage stage() {
    return stage;
  }

  @Override
  public Stage asyncStage() {
    return asyncStage;
  }

  @Override
  public TimerRef setTimer(long delay, Runnable timer) {
    TimerModel model = new TimerModel(this, timer);
    model.reschedule(delay);
    return model;
  }

  @Override
  public void command(Uri nodeUri, Uri laneUri, Value body) {
    host.command(nodeUri, laneUri, body);
  }

  @Override
  public void command(String nodeUri, String laneUri, Value body) {
    host.command(Uri.parse(nodeUri), Uri.parse(laneUri), body);
  }

  @Override
  public <V> CommandLane<V> commandLane() {
    return new CommandLaneModel<>(this);
  }

  @Override
  public <V> ValueLane<V> valueLane() {
    return new ValueLaneModel<>(this);
  }

  @Override
  public <K, V> MapLane<K, V> mapLane() {
    return new MapLaneModel<>(this);
  }

  @Override
  public <K, V> JoinValueLane<K, V> joinValueLane() {
    return new JoinValueLaneModel<>(this);
  }

  @Override
  public <V> DemandLane<V> demandLane() {
    return new DemandLaneModel<>(this);
  }

  @Override
  public <V> HttpLane<V> httpLane() {
    return new HttpLaneModel<>(this);
  }

}
