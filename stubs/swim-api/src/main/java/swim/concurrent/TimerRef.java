// Stand-in for the maker's swim.concurrent.TimerRef: a timer set by an agent.
package swim.concurrent;

public interface TimerRef {

  boolean isScheduled();

  /** Fires the timer delay milliseconds from now, replacing any pending fire. */
  void reschedule(long delay);

  /** Drops the pending fire; false if none was pending. */
  boolean cancel();

}
