// Part of the stand-in for the maker's server: a timer that fires on the agent's host thread.
package swim.system;

import java.util.concurrent.ScheduledFuture;
import swim.concurrent.TimerRef;

final class TimerModel implements TimerRef {

  private final AgentModel owner;
  private final Runnable timer;
  // Guarded by the host's lock.
  ScheduledFuture<?> future;
  long dueNanos;
  int generation;

  TimerModel(AgentModel owner, Runnable timer) {
    this.owner = owner;
    this.timer = timer;
  }

  @Override
  public boolean isScheduled() {
    return owner.host.isScheduled(this);
  }

  @Override
  public void reschedule(long delay) {
    owner.host.schedule(this, delay);
  }

  @Override
  public boolean cancel() {
    return owner.host.unschedule(this);
  }

  /** Called on the host thread; skipped if the timer was rescheduled or canceled since it fell due. */
  void fire(int dueGeneration) {
    if (owner.host.isCurrent(this, dueGeneration)) {
      owner.run(timer);
    }
  }

}
