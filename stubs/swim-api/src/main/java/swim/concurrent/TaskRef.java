// Stand-in for the maker's swim.concurrent.TaskRef: a task bound to a stage.
package swim.concurrent;

public interface TaskRef {

  /** Queues one run of the task; false if a run is already queued. Runs of one task never overlap. */
  boolean cue();

  /** Drops a queued run; false if none was queued. A later cue runs the task again. */
  boolean cancel();

}
