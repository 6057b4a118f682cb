/*
 * Checks the StageService scheduling contract against both NstreamAgent and ExecutorAgent, each
 * test being parameterized over the two classes. open routes the class at "/stage" and returns the
 * agent, onHost sets timers on its stage thread, and until and settle wait by polling or sleeping
 * before waiting for the host to go idle. Failures land in host.failures(): a DeferrableException
 * from scheduled or looped logic is reported as is, and any other exception is wrapped with the
 * original as cause and a message starting "/stage: non-deferrable", which stops the task.
 */
package nstream.adapter.common.schedule;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import nstream.adapter.common.NstreamAgent;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import swim.api.agent.AbstractAgent;
import swim.api.agent.Agent;
import swim.concurrent.TaskRef;
import swim.concurrent.TimerRef;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

// NstreamAgent schedules through its StageAmenity; ExecutorAgent carries its own copy of that code.
public class StageServiceTest {

  /**
   * Log lines are discarded; routing at "/stage" is what gives wrapped failure messages their
   * "/stage" prefix.
   */
  static StageService open(Host host, Class<? extends Agent> type) {
    host.logTo(line -> { }).route("/stage", type);
    return (StageService) host.open("/stage").get(0);
  }

  // Schedules are set from the agent's own thread, as agent code does.
  static void onHost(Host host, StageService agent, Runnable work) {
    ((AbstractAgent) agent).stage().execute(work);
    host.awaitIdle();
  }

  /**
   * Polls every 1 ms and fails after 5 s, then waits for idle so work started by the last run has
   * finished.
   */
  public static void until(Host host, BooleanSupplier done) throws InterruptedException {
    long deadline = System.nanoTime() + 5_000_000_000L;
    while (!done.getAsBoolean()) {
      assertTrue(System.nanoTime() < deadline, "timed out");
      Thread.sleep(1);
    }
    host.awaitIdle();
  }

  /**
   * A fixed sleep gives timers that should not fire again the chance to do so before counts are
   * checked.
   */
  static void settle(Host host, long millis) throws InterruptedException {
    Thread.sleep(millis);
    host.awaitIdle();
  }

  static void assertCanceledFailure(Throwable failure, Throwable cause) {
    assertSame(cause, failure.getCause());
    assertTrue(failure.getMessage().startsWith("/stage: non-deferrable"), failure.getMessage());
  }

  @ParameterizedTest
  @ValueSource(classes = {NstreamAgent.class, ExecutorAgent.class})
  void executesAndSchedulesLogicAndReportsItsFailures(Class<? extends Agent> type) throws Exception {
    try (Host host = new Host()) {
      StageService agent = open(host, type);
      List<String> ran = new CopyOnWriteArrayList<>();
      RuntimeException boom = new IllegalStateException("boom");
      // The relative order of the two runs is not asserted, so the set comparison is used;
      // failures from both paths arrive unwrapped.
      agent.execute(() -> ran.add("execute"));
      agent.executeNonblocking(() -> ran.add("nonblocking"));
      agent.execute(() -> { throw boom; });
      agent.executeNonblocking(() -> { throw boom; });
      host.awaitIdle();
      assertEquals(Set.of("execute", "nonblocking"), Set.copyOf(ran));
      assertEquals(List.of(boom, boom), host.failures());

      // A second schedule through the same supplier replaces the first; a one-shot runs once.
      ran.clear();
      AtomicReference<TimerRef> timer = new AtomicReference<>();
      onHost(host, agent, () -> {
        // When the second schedule is made, timer::get still returns the first timer, which is
        // replaced, so the 1 ms task never runs.
        timer.set(agent.schedule(timer::get, 1, () -> ran.add("replaced")));
        timer.set(agent.schedule(timer::get, 2, () -> ran.add("scheduled")));
      });
      settle(host, 8);
      assertEquals(List.of("scheduled"), ran);
      // A one-shot timer is no longer scheduled once it has fired.
      assertFalse(timer.get().isScheduled());
    }
  }

  @ParameterizedTest
  @ValueSource(classes = {NstreamAgent.class, ExecutorAgent.class})
  void repeatingSchedulesOutliveDeferrableFailuresAndStopOnOthers(Class<? extends Agent> type) throws Exception {
    try (Host host = new Host()) {
      StageService agent = open(host, type);
      RuntimeException stop = new IllegalStateException("stop");
      AtomicInteger rateRuns = new AtomicInteger();
      AtomicReference<TimerRef> rate = new AtomicReference<>();
      AtomicReference<Thread> agentThread = new AtomicReference<>();
      // The timer lookup is slow on the agent's thread, where the timer fires, as a busy lookup
      // would be; a failing run must still cancel the next one.
      Supplier<TimerRef> slowRate = () -> {
        if (Thread.currentThread() == agentThread.get()) {
          LockSupport.parkNanos(10_000_000L);
        }
        return rate.get();
      };
      onHost(host, agent, () -> {
        agentThread.set(Thread.currentThread());
        // The first run comes after 5 ms, then every 15 ms; the second run throws stop.
        rate.set(agent.scheduleAtFixedRate(slowRate, 5, 15, () -> {
          if (rateRuns.incrementAndGet() >= 2) {
            throw stop;
          }
        }));
      });
      until(host, () -> rateRuns.get() == 2);
      // 40 ms is more than two further periods, so a surviving timer would have pushed the count
      // past 2.
      settle(host, 40);
      assertEquals(2, rateRuns.get());
      assertFalse(rate.get().isScheduled());
      assertEquals(1, host.failures().size());
      assertCanceledFailure(host.failures().get(0), stop);

      DeferrableException later = new DeferrableException("later");
      AtomicInteger delayRuns = new AtomicInteger();
      AtomicReference<TimerRef> delay = new AtomicReference<>();
      // Run 1 fails as deferrable and the schedule continues, run 2 succeeds, and run 3 throws
      // stop and ends it.
      onHost(host, agent, () -> delay.set(agent.scheduleWithFixedDelay(delay::get, 1, 1, () -> {
        int run = delayRuns.incrementAndGet();
        if (run == 1) {
          throw later;
        } else if (run == 3) {
          throw stop;
        }
      })));
      until(host, () -> delayRuns.get() == 3);
      settle(host, 6);
      assertEquals(3, delayRuns.get());
      assertEquals(3, host.failures().size());
      // Indexes 1 and 2 follow the single failure from the fixed-rate part.
      assertSame(later, host.failures().get(1));
      assertCanceledFailure(host.failures().get(2), stop);
    }
  }

  @ParameterizedTest
  @ValueSource(classes = {NstreamAgent.class, ExecutorAgent.class})
  void informedBackoffRepeatsWaitsRetriesAndStops(Class<? extends Agent> type) throws Exception {
    try (Host host = new Host()) {
      StageService agent = open(host, type);
      DeferrableException retry = new DeferrableException("retry");
      AtomicInteger calls = new AtomicInteger();
      List<Long> times = new CopyOnWriteArrayList<>();
      List<Long> previous = new CopyOnWriteArrayList<>();
      List<Integer> finalized = new CopyOnWriteArrayList<>();
      AtomicReference<TimerRef> timer = new AtomicReference<>();
      // Calls: 1 repeats at once, 2 waits 5 ms, 3 defers (retry after 2 ms), 4 repeats, 5 resets and stops.
      onHost(host, agent, () -> timer.set(agent.<Integer>scheduleWithInformedBackoff(timer::get, 1,
          (value, before) -> {
            previous.add(before);
            return value == 1 || value == 4 ? 0L : value == 2 ? 5L : -1L;
          },
          value -> value == 5, 2,
          () -> {
            times.add(System.nanoTime());
            int call = calls.incrementAndGet();
            if (call == 3) {
              throw retry;
            }
            return call;
          },
          finalized::add)));
      until(host, () -> calls.get() == 5);
      settle(host, 10);
      assertEquals(5, calls.get());
      assertEquals(List.of(1, 2, 4, 5), finalized);
      assertEquals(List.of(-1L, -1L, 5L, -1L), previous);
      // Call 2's 5 ms backoff separates calls 2 and 3; the 2 ms retry delay separates calls 3 and
      // 4.
      assertTrue(times.get(2) - times.get(1) >= 5_000_000L);
      assertTrue(times.get(3) - times.get(2) >= 2_000_000L);
      assertFalse(timer.get().isScheduled());
      assertEquals(List.of(retry), host.failures());

      RuntimeException broken = new IllegalStateException("broken");
      AtomicReference<TimerRef> failing = new AtomicReference<>();
      onHost(host, agent, () -> failing.set(agent.<Integer>scheduleWithInformedBackoff(failing::get, 1,
          (value, before) -> 1L, value -> false, 1, () -> 1, value -> { throw broken; })));
      settle(host, 6);
      assertFalse(failing.get().isScheduled());
      assertEquals(2, host.failures().size());
      assertCanceledFailure(host.failures().get(1), broken);
    }
  }

  @ParameterizedTest
  @ValueSource(classes = {NstreamAgent.class, ExecutorAgent.class})
  void loopRecuesItselfUntilItsLogicThrows(Class<? extends Agent> type) {
    try (Host host = new Host()) {
      StageService agent = open(host, type);
      DeferrableException done = new DeferrableException("done");
      AtomicInteger runs = new AtomicInteger();
      AtomicReference<TaskRef> loop = new AtomicReference<>();
      // The loop receives its own TaskRef through loop::get so it can re-cue itself; nothing runs
      // until cue.
      loop.set(agent.prepareLoop(loop::get, () -> {
        if (runs.incrementAndGet() == 3) {
          throw done;
        }
      }));
      loop.get().cue();
      host.awaitIdle();
      assertEquals(3, runs.get());
      // The deferrable "done" still ends the loop at run 3, but it is reported unwrapped.
      assertEquals(List.of(done), host.failures());

      RuntimeException broken = new IllegalStateException("broken");
      // runs carries on from 3, so broken is thrown on the second run of this loop.
      loop.set(agent.prepareLoop(loop::get, () -> {
        if (runs.incrementAndGet() == 5) {
          throw broken;
        }
      }));
      loop.get().cue();
      host.awaitIdle();
      assertEquals(5, runs.get());
      assertEquals(2, host.failures().size());
      assertCanceledFailure(host.failures().get(1), broken);
    }
  }

}
