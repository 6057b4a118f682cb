// Stand-in for the maker's server: an in-process host that routes node URIs to agents and runs them.
package swim.system;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import swim.api.Link;
import swim.api.agent.AbstractAgent;
import swim.api.agent.Agent;
import swim.http.HttpHeader;
import swim.http.HttpMethod;
import swim.http.HttpResponse;
import swim.http.HttpStatus;
import swim.http.header.AcceptHeader;
import swim.structure.Value;
import swim.uri.Uri;

/**
 * Runs agents in this process with no network. Node URI patterns such as "/sensor/:id" are routed
 * to agent classes with props; a node's agents open on the first command, link or request that
 * reaches it. Every agent callback runs on the one host thread; async stage work runs on a pool
 * where it may block. Calls from tests return at once (command, link) or wait for the host thread
 * (open, get, http); awaitIdle waits until no work is queued or running and no timer is due.
 */
public final class Host implements AutoCloseable {

  private final List<Route> routes = new CopyOnWriteArrayList<>();
  private final Map<Uri, List<AgentModel>> nodes = new HashMap<>(); // host thread only
  private final List<Throwable> failures = new CopyOnWriteArrayList<>();
  private final ExecutorService hostExecutor;
  private final ExecutorService asyncPool;
  private final ScheduledThreadPoolExecutor scheduler;
  private final ReentrantLock lock = new ReentrantLock();
  private final Condition changed = lock.newCondition();
  private final Set<TimerModel> scheduled = new HashSet<>(); // guarded by lock
  private int pending; // guarded by lock
  private volatile boolean closed;
  private volatile Thread hostThread;
  private volatile Consumer<String> logSink = System.out::println;

  public Host() {
    hostExecutor = Executors.newSingleThreadExecutor(work -> {
      Thread thread = new Thread(work, "swim-host");
      thread.setDaemon(true);
      hostThread = thread;
      return thread;
    });
    asyncPool = Executors.newCachedThreadPool(work -> {
      Thread thread = new Thread(work, "swim-host-async");
      thread.setDaemon(true);
      return thread;
    });
    scheduler = new ScheduledThreadPoolExecutor(1, work -> {
      Thread thread = new Thread(work, "swim-host-timers");
      thread.setDaemon(true);
      return thread;
    });
    scheduler.setRemoveOnCancelPolicy(true);
  }

  // Routing

  /** Routes nodes matching the pattern to a new agent of agentClass each, with no props. */
  public Host route(String nodePattern, Class<? extends Agent> agentClass) {
    return route(nodePattern, agentClass, Value.absent());
  }

  /**
   * Routes nodes matching the pattern ("/sensor/:id": ":id" matches one path segment) to a new
   * agent of agentClass each, with props. Routing the same pattern again adds another agent to its
   * nodes.
   */
  public Host route(String nodePattern, Class<? extends Agent> agentClass, Value props) {
    for (Route route : routes) {
      if (route.pattern.equals(nodePattern)) {
        route.agents.add(new AgentRoute(agentClass, props));
        return this;
      }
    }
    Route route = new Route(nodePattern);
    route.agents.add(new AgentRoute(agentClass, props));
    routes.add(route);
    return this;
  }

  /** Replaces where log lines go (System.out by default); each line reads "LEVEL nodeUri: message". */
  public Host logTo(Consumer<String> sink) {
    this.logSink = sink;
    return this;
  }

  // Driving the host

  /** Opens the node if needed and returns its agents; fails if no route matches. */
  public List<Agent> open(String nodeUri) {
    return call(() -> {
      List<AgentModel> node = node(Uri.parse(nodeUri));
      if (node == null) {
        throw new IllegalArgumentException("no route matches " + nodeUri);
      }
      List<Agent> agents = new ArrayList<>();
      for (AgentModel model : node) {
        agents.add(model.agent());
      }
      return agents;
    });
  }

  /** Sends body to the command lane laneUri of every agent of the node, as an agent's command does. */
  public void command(String nodeUri, String laneUri, Value body) {
    command(Uri.parse(nodeUri), Uri.parse(laneUri), body);
  }

  /**
   * Links to a value, map, join value or demand lane: onValue gets the lane's current value, then
   * each later one, on the host thread. A map or join value lane's value is a record of key: value
   * slots; a demand lane's is what its onCue computes.
   */
  public Link link(String nodeUri, String laneUri, Consumer<Value> onValue) {
    LinkModel link = new LinkModel(Uri.parse(nodeUri), Uri.parse(laneUri), value -> {
      try {
        onValue.accept(value);
      } catch (RuntimeException | Error error) {
        failure(Uri.parse(nodeUri), error);
      }
    });
    open(link);
    return link;
  }

  /** The current value of a value, map, join value or demand lane, as a link would get it. */
  public Value get(String nodeUri, String laneUri) {
    return call(() -> {
      LaneModel lane = lane(Uri.parse(nodeUri), Uri.parse(laneUri));
      if (lane == null) {
        throw new IllegalArgumentException("no lane " + laneUri + " on " + nodeUri);
      }
      return lane.state(null);
    });
  }

  /** Sends a request without a body; accept is the Accept header's value, or null for none. */
  public HttpResponse<?> http(String nodeUri, String laneUri, HttpMethod method, String accept) {
    return http(nodeUri, laneUri, method, accept, null);
  }

  /** Hands a request to the node's HTTP lane; 404 when the node or lane does not exist. */
  public HttpResponse<?> http(String nodeUri, String laneUri, HttpMethod method, String accept, String body) {
    List<HttpHeader> headers = accept == null ? List.of() : List.of(AcceptHeader.parse(accept));
    return call(() -> {
      LaneModel lane = lane(Uri.parse(nodeUri), Uri.parse(laneUri));
      if (!(lane instanceof HttpLaneModel)) {
        return HttpResponse.create(HttpStatus.NOT_FOUND);
      }
      return ((HttpLaneModel<?>) lane).respond(method, headers, body);
    });
  }

  /** Waits up to 30 seconds for the host to be idle. */
  public void awaitIdle() {
    awaitIdle(30_000L);
  }

  /**
   * Waits until no host or async work is queued or running and no timer is due; a timer that is
   * not due yet does not count. Fails if that takes longer than timeoutMillis.
   */
  public void awaitIdle(long timeoutMillis) {
    long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
    lock.lock();
    try {
      while (true) {
        long now = System.nanoTime();
        if (pending == 0 && !timerDue(now)) {
          return;
        }
        if (now - deadline >= 0) {
          throw new IllegalStateException("host not idle after " + timeoutMillis + " ms: " + pending
              + " tasks pending");
        }
        changed.awaitNanos(deadline - now);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("interrupted while awaiting idle", e);
    } finally {
      lock.unlock();
    }
  }

  /** Every Throwable handed to an agent's fail or didFail by default, and every failure of the host's own work. */
  public List<Throwable> failures() {
    return List.copyOf(failures);
  }

  /** Calls willStop on every agent, then stops the host's threads; work queued after this is dropped. */
  @Override
  public void close() {
    if (closed) {
      return;
    }
    try {
      call(() -> {
        for (List<AgentModel> node : nodes.values()) {
          for (AgentModel model : node) {
            model.run(model.agent()::willStop);
          }
        }
        return null;
      });
    } finally {
      closed = true;
      scheduler.shutdownNow();
      asyncPool.shutdownNow();
      hostExecutor.shutdown();
      try {
        hostExecutor.awaitTermination(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  // Work accounting

  boolean onHostThread() {
    return Thread.currentThread() == hostThread;
  }

  void submit(Runnable work) {
    execute(hostExecutor, work);
  }

  void submitAsync(Runnable work) {
    execute(asyncPool, work);
  }

  private void execute(ExecutorService executor, Runnable work) {
    if (closed) {
      return;
    }
    lock.lock();
    try {
      pending += 1;
    } finally {
      lock.unlock();
    }
    try {
      executor.execute(() -> {
        try {
          work.run();
        } catch (RuntimeException | Error error) {
          failure(null, error);
        } finally {
          done();
        }
      });
    } catch (RejectedExecutionException e) {
      done(); // the host closed meanwhile
    }
  }

  private void done() {
    lock.lock();
    try {
      pending -= 1;
      changed.signalAll();
    } finally {
      lock.unlock();
    }
  }

  /** Runs work on the host thread and waits for its result, rethrowing what it throws. */
  private <T> T call(Callable<T> work) {
    if (onHostThread()) {
      try {
        return work.call();
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    if (closed) {
      throw new IllegalStateException("host is closed");
    }
    FutureTask<T> task = new FutureTask<>(work);
    submit(task);
    try {
      return task.get();
    } catch (ExecutionException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalStateException(cause);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("interrupted while waiting for the host", e);
    }
  }

  // Timers

  void schedule(TimerModel timer, long delay) {
    lock.lock();
    try {
      if (closed) {
        return;
      }
      if (timer.future != null) {
        timer.future.cancel(false);
      }
      timer.generation += 1;
      int generation = timer.generation;
      timer.dueNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(Math.max(delay, 0L));
      scheduled.add(timer);
      timer.future = scheduler.schedule(() -> due(timer, generation), Math.max(delay, 0L), TimeUnit.MILLISECONDS);
      changed.signalAll();
    } finally {
      lock.unlock();
    }
  }

  boolean unschedule(TimerModel timer) {
    lock.lock();
    try {
      timer.generation += 1;
      if (timer.future != null) {
        timer.future.cancel(false);
        timer.future = null;
      }
      boolean wasScheduled = scheduled.remove(timer);
      changed.signalAll();
      return wasScheduled;
    } finally {
      lock.unlock();
    }
  }

  boolean isScheduled(TimerModel timer) {
    lock.lock();
    try {
      return scheduled.contains(timer);
    } finally {
      lock.unlock();
    }
  }

  boolean isCurrent(TimerModel timer, int generation) {
    lock.lock();
    try {
      return timer.generation == generation;
    } finally {
      lock.unlock();
    }
  }

  /** On the timer thread: moves a due timer's fire to the host thread, counted before it leaves the timer set. */
  private void due(TimerModel timer, int generation) {
    lock.lock();
    try {
      if (timer.generation != generation || !scheduled.remove(timer)) {
        return;
      }
      timer.future = null;
      submit(() -> timer.fire(generation));
    } finally {
      lock.unlock();
    }
  }

  private boolean timerDue(long now) {
    for (TimerModel timer : scheduled) {
      if (timer.dueNanos - now <= 0) {
        return true;
      }
    }
    return false;
  }

  // Nodes and links

  void command(Uri nodeUri, Uri laneUri, Value body) {
    submit(() -> {
      List<AgentModel> node = node(nodeUri);
      if (node == null) {
        log("WARN", "host", "no route for command to " + nodeUri + " lane " + laneUri);
        return;
      }
      boolean delivered = false;
      for (AgentModel model : node) {
        LaneBinding lane = model.lanes().get(laneUri);
        if (lane instanceof CommandLaneModel) {
          ((CommandLaneModel<?>) lane).command(body);
          delivered = true;
        }
      }
      if (!delivered) {
        log("WARN", "host", "no command lane " + laneUri + " on " + nodeUri);
      }
    });
  }

  void open(LinkModel link) {
    submit(() -> {
      LaneModel lane = lane(link.nodeUri(), link.laneUri());
      if (lane == null) {
        log("WARN", "host", "no lane " + link.laneUri() + " on " + link.nodeUri() + " to link");
        return;
      }
      link.attach(lane);
    });
  }

  /** On the host thread: the lane of that URI on the first agent of the node that has one. */
  private LaneModel lane(Uri nodeUri, Uri laneUri) {
    List<AgentModel> node = node(nodeUri);
    if (node != null) {
      for (AgentModel model : node) {
        LaneBinding lane = model.lanes().get(laneUri);
        if (lane != null) {
          return (LaneModel) lane;
        }
      }
    }
    return null;
  }

  /**
   * On the host thread: the agents of the node, opened through the first matching route if needed
   * (construct each agent with its context, bind its lanes, then call every didStart); null if no
   * route matches.
   */
  private List<AgentModel> node(Uri nodeUri) {
    List<AgentModel> node = nodes.get(nodeUri);
    if (node != null) {
      return node;
    }
    for (Route route : routes) {
      if (!route.matches(nodeUri.toString())) {
        continue;
      }
      node = new CopyOnWriteArrayList<>();
      nodes.put(nodeUri, node);
      try {
        for (AgentRoute agentRoute : route.agents) {
          AgentModel model = new AgentModel(this, nodeUri, agentRoute.props, node);
          model.bind(AbstractAgent.construct(model, () -> instantiate(agentRoute.agentClass)));
          node.add(model);
        }
      } catch (RuntimeException | Error error) {
        nodes.remove(nodeUri);
        throw new IllegalStateException("cannot open node " + nodeUri, error);
      }
      for (AgentModel model : node) {
        model.run(model.agent()::didStart);
      }
      return node;
    }
    return null;
  }

  private static Agent instantiate(Class<? extends Agent> agentClass) {
    try {
      Constructor<? extends Agent> constructor = agentClass.getDeclaredConstructor();
      constructor.trySetAccessible();
      return constructor.newInstance();
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalStateException("cannot construct " + agentClass.getName(), cause);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot construct " + agentClass.getName(), e);
    }
  }

  // Logging

  void log(String level, Object label, Object message) {
    logSink.accept(level + " " + label + ": " + message);
  }

  /** Records an error and prints it with its stack trace; label is the node URI, or null for the host. */
  void failure(Uri nodeUri, Throwable error) {
    failures.add(error);
    StringWriter trace = new StringWriter();
    error.printStackTrace(new PrintWriter(trace));
    log("FAIL", nodeUri == null ? "host" : nodeUri, trace.toString().stripTrailing());
  }

  private static final class Route {

    final String pattern;
    final String[] segments;
    final List<AgentRoute> agents = new CopyOnWriteArrayList<>();

    Route(String pattern) {
      this.pattern = pattern;
      this.segments = pattern.split("/", -1);
    }

    boolean matches(String uri) {
      String[] parts = uri.split("/", -1);
      if (parts.length != segments.length) {
        return false;
      }
      for (int i = 0; i < parts.length; i += 1) {
        boolean variable = segments[i].startsWith(":") && !parts[i].isEmpty();
        if (!variable && !segments[i].equals(parts[i])) {
          return false;
        }
      }
      return true;
    }

  }

  private static final class AgentRoute {

    final Class<? extends Agent> agentClass;
    final Value props;

    AgentRoute(Class<? extends Agent> agentClass, Value props) {
      this.agentClass = agentClass;
      this.props = props;
    }

  }

}
