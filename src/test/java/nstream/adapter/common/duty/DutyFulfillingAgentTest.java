/*
 * Checks DutyFulfillingAgent's duty runners. performDuty runs work off the agent's thread on the
 * async stage and performAtomicDuty on the agent's own thread, and a DutyException from either
 * reaches the host as a failure. The periodic variants must keep running after a non-aborting
 * exception and stop after an aborting one, with their timer and handle fields cleared. A slowed
 * stage lets a run end before the scheduler's cue call returns.
 */
package nstream.adapter.common.duty;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import nstream.adapter.common.DutyException;
import nstream.adapter.common.schedule.StageServiceTest;
import org.junit.jupiter.api.Test;
import swim.concurrent.AbstractTask;
import swim.concurrent.Stage;
import swim.concurrent.TaskRef;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class DutyFulfillingAgentTest {

  /**
   * Routes the given agent class at /duty and opens its single instance, with host logging
   * silenced.
   */
  static DutyFulfillingAgent open(Host host, Class<? extends DutyFulfillingAgent> type) {
    host.logTo(line -> { }).route("/duty", type);
    return (DutyFulfillingAgent) host.open("/duty").get(0);
  }

  /**
   * Runs work on the agent's stage, then waits for the host to go idle so the work and what it
   * started are done before the assertions.
   */
  static void onHost(Host host, DutyFulfillingAgent agent, Runnable work) {
    agent.stage().execute(work);
    host.awaitIdle();
  }

  // Its async stage hands back slowly after a cue, as a busy stage would, so a run may end first.
  public static class SlowCueAgent extends DutyFulfillingAgent {
    @Override
    public Stage asyncStage() {
      Stage stage = super.asyncStage();
      return new Stage() {
        @Override
        public void execute(Runnable work) {
          stage.execute(work);
        }

        @Override
        public TaskRef task(AbstractTask task) {
          TaskRef ref = stage.task(task);
          return new TaskRef() {
            @Override
            public boolean cue() {
              // Cues first, then parks 5 ms before returning, so the cued task can run and end
              // while the caller is still inside cue.
              boolean cued = ref.cue();
              LockSupport.parkNanos(5_000_000L);
              return cued;
            }

            @Override
            public boolean cancel() {
              return ref.cancel();
            }
          };
        }
      };
    }
  }

  @Test
  void performsDutiesOnceAndReportsTheirFailures() {
    try (Host host = new Host()) {
      DutyFulfillingAgent agent = open(host, DutyFulfillingAgent.class);
      Map<String, Thread> threads = new ConcurrentHashMap<>();
      // The second argument differs between the two, false here and true below; the periodic test
      // shows the true one stopping repeats.
      DutyException failed = new DutyException("failed", false);
      DutyException aborted = new DutyException("aborted", true);
      onHost(host, agent, () -> {
        threads.put("agent", Thread.currentThread());
        agent.performDuty(() -> threads.put("duty", Thread.currentThread()));
        agent.performAtomicDuty(() -> threads.put("atomic", Thread.currentThread()));
        agent.performDuty(() -> { throw failed; });
        agent.performAtomicDuty(() -> { throw aborted; });
      });
      // An atomic duty runs on the agent's own thread, a duty on the async stage where it may block.
      assertSame(threads.get("agent"), threads.get("atomic"));
      assertNotSame(threads.get("agent"), threads.get("duty"));
      // Both exceptions reach host.failures, whichever runner threw them.
      assertEquals(Set.of(failed, aborted), Set.copyOf(host.failures()));
    }
  }

  @Test
  void periodicDutiesOutliveNonAbortingFailuresAndStopOnAbortingOnes() throws Exception {
    try (Host host = new Host()) {
      DutyFulfillingAgent agent = open(host, SlowCueAgent.class);
      DutyException failed = new DutyException("failed", false);
      DutyException aborted = new DutyException("aborted", true);
      AtomicInteger runs = new AtomicInteger();
      AtomicInteger atomicRuns = new AtomicInteger();
      onHost(host, agent, () -> {
        // Both duties throw a non-aborting failure on run 1 and an aborting one on run 3, so a
        // correct runner stops at exactly three runs.
        agent.schedulePeriodicDuty(() -> {
          int run = runs.incrementAndGet();
          if (run == 1) {
            throw failed;
          } else if (run == 3) {
            throw aborted;
          }
        }, 1, 10);
        agent.schedulePeriodicAtomicDuty(() -> {
          int run = atomicRuns.incrementAndGet();
          if (run == 1) {
            throw failed;
          } else if (run == 3) {
            throw aborted;
          }
        }, 1, 2);
      });
      // After three runs of each, the sleep and idle wait give a fourth run, if one were still
      // scheduled, time to show up in the counters.
      StageServiceTest.until(host, () -> runs.get() == 3 && atomicRuns.get() == 3);
      Thread.sleep(15);
      host.awaitIdle();
      assertEquals(3, runs.get());
      assertEquals(3, atomicRuns.get());
      // Both the scheduled timer and the atomic handle must be null after the aborting run.
      assertNull(agent.scheduledDutyTimer);
      assertNull(agent.atomicRecurrentHandle);
      // Sorting by message puts aborted before failed, giving one of each kind from each duty.
      assertEquals(List.of(aborted, aborted, failed, failed),
          host.failures().stream().sorted(Comparator.comparing(Throwable::getMessage)).toList());
    }
  }

}
