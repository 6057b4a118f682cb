package nstream.adapter.common.duty;

import nstream.adapter.common.Duty;
import nstream.adapter.common.DutyException;

import swim.api.agent.AbstractAgent;
import swim.concurrent.AbstractTask;
import swim.concurrent.TaskRef;
import swim.concurrent.TimerRef;

/**
 * An Agent that provides the opportunity for scheduling tasks on a periodic basis.
 * The scheduled aspect is simplified to assign a duty and its execution schedule.
 *
 * Note this is not intended to support multiple scheduling of tasks. Only a single duty
 * can be scheduled within this framework at a time presently.
 */
public class DutyFulfillingAgent extends AbstractAgent implements DutyFulfiller<Void,Void>,
    AtomicDutyFulfiller<Void,TimerRef> {

  // atomic lifecycle
  protected TimerRef atomicRecurrentHandle;
  // asynchronous lifecycle
  protected TaskRef scheduledDutyTask;
  protected TimerRef scheduledDutyTimer;

  /**
   * Atomic (a.k.a non-blocking) tasks can be performed in a non-blocking thread
   * but with a caution in that the work to be done should still yield control after some work
   *
   * All atomic tasks are magnify to a higher degree when run as scheduled tasks
   */
  @Override
  public Void performAtomicDuty(Duty duty) {
    stage().execute(() -> {
      try { duty.perform(); } catch (Exception e) { atomicDutyDidFail(null, e); }
    });
    return null;
  }

  /**
   * Atomic (a.k.a non-blocking) tasks can be scheduled in a non-blocking thread
   * A user caution is in that the work to be done should still yield control after some work.
   */
  @Override
  public TimerRef schedulePeriodicAtomicDuty(Duty duty, long initialDelayMillis, long periodMillis) {
    // Only one handle field is kept, so a later call replaces the handle this agent cancels.
    atomicRecurrentHandle = setTimer(initialDelayMillis, () -> {
      // Start time of this run, so the period spans start to start: with period 1000 ms, a 300 ms
      // run reschedules in 700 ms, and a 1200 ms run reschedules at 0.
      final long then = System.currentTimeMillis();
      try { duty.perform(); } catch (Exception e) { periodicAtomicDutyDidFail(atomicRecurrentHandle, e); }
      // The handle is null once an aborting failure has cancelled it, so the timer is not rearmed.
      if (periodMillis > 0 && atomicRecurrentHandle != null) {
        atomicRecurrentHandle.reschedule(Math.max(then + periodMillis - System.currentTimeMillis(), 0));
      }
    });

    return atomicRecurrentHandle;
  }

  @Override
  public void cancelAtomicDuty(Void nothing) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void cancelPeriodicAtomicDuty(TimerRef scheduledHandle) {
    // The argument is only checked for null; the stored handle is what gets cancelled.
    if (scheduledHandle != null && atomicRecurrentHandle != null) {
      atomicRecurrentHandle.cancel();
      atomicRecurrentHandle = null;
    }
  }

  @Override
  public void atomicDutyDidFail(Void nothing, Throwable cause) {
    didFail(cause);
  }

  @Override
  public void periodicAtomicDutyDidFail(TimerRef scheduledHandle, Throwable cause) {
    didFail(cause);
    // Only a DutyException without the abort flag keeps the schedule; any other exception cancels
    // it.
    if (cause instanceof DutyException && !((DutyException) cause).shouldAbortDuty()) {
      return;
    }
    cancelPeriodicAtomicDuty(atomicRecurrentHandle);
  }

  @Override
  public Void performDuty(Duty duty) {
    // perform the duty in the dedicated async task
    asyncStage().task(new AbstractTask() {
      @Override
      public void runTask() {
        try { duty.perform(); } catch (Exception e) { dutyDidFail(null, e); }
      }

      @Override
      public boolean taskWillBlock() {
        // Marked blocking so the duty may block on the async stage.
        return true;
      }
    }).cue();
    return null;
  }

  @Override
  public final void cancelDuty(Void nothing) {
    throw new UnsupportedOperationException();
  }

  /**
   * Creates the blocking task that runs the scheduled duty.
   */
  protected void assignScheduledDutyTask(Duty duty) {
    if (scheduledDutyTask != null) {
    }

    scheduledDutyTask = asyncStage().task(new AbstractTask() {
      @Override
      public void runTask() {
        // The failure is handed to the agent's stage, where the timer fires, so a cancel never
        // clears the task and timer fields while the timer callback reads them.
        try { duty.perform(); } catch (Exception e) { stage().execute(() -> scheduledDutyDidFail(null, e)); }
      }

      @Override
      public boolean taskWillBlock() {
        return true;
      }
    });
  }


  @Override
  public Void schedulePeriodicDuty(Duty duty, long initialDelayMillis, long periodMillis) {
    assignScheduledDutyTask(duty);
    scheduledDutyTimer = setTimer(initialDelayMillis, () -> {
      if (periodMillis > 0) {
        // Rearmed before cueing, so the period runs between timer fires, not after the task
        // finishes, and an aborting run's cancel comes after the rearm.
        scheduledDutyTimer.reschedule(periodMillis);
      }
      scheduledDutyTask.cue();
    });
    return null;
  }

  @Override
  public void cancelPeriodicDuty(Void nothing) {
    if (scheduledDutyTask != null) {
      scheduledDutyTask.cancel();
      scheduledDutyTask = null;
    }

    if (scheduledDutyTimer != null) {
      scheduledDutyTimer.cancel();
      scheduledDutyTimer = null;
    }
  }

  @Override
  public void dutyDidFail(Void nothing, Throwable cause) {
    didFail(cause);
  }

  @Override
  public void scheduledDutyDidFail(Void nothing, Throwable cause) {
    didFail(cause);
    if (cause instanceof DutyException && !((DutyException) cause).shouldAbortDuty()) {
      return;
    }
    // The argument is ignored, so null cancels both the task and the timer.
    cancelPeriodicDuty(null);
  }
}
