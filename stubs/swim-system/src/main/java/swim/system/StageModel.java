// Part of the stand-in for the maker's server: an agent's stage, on the host thread or the async pool.
package swim.system;

import swim.concurrent.AbstractTask;
import swim.concurrent.Stage;
import swim.concurrent.TaskRef;

final class StageModel implements Stage {

  private final AgentModel owner;
  private final boolean async;

  StageModel(AgentModel owner, boolean async) {
    this.owner = owner;
    this.async = async;
  }

  /** Runs the work on this stage; an exception goes to the agent's didFail. */
  @Override
  public void execute(Runnable work) {
    Runnable run = () -> owner.run(work);
    if (async) {
      owner.host.submitAsync(run);
    } else {
      owner.host.submit(run);
    }
  }

  @Override
  public TaskRef task(AbstractTask task) {
    return new TaskModel(task);
  }

  private final class TaskModel implements TaskRef {

    private final AbstractTask task;
    private final Object runLock = new Object();
    private boolean cued;

    TaskModel(AbstractTask task) {
      this.task = task;
    }

    @Override
    public boolean cue() {
      synchronized (this) {
        if (cued) {
          return false;
        }
        cued = true;
      }
      execute(this::runCued);
      return true;
    }

    @Override
    public synchronized boolean cancel() {
      boolean wasCued = cued;
      cued = false;
      return wasCued;
    }

    /** Holds the run lock, so a cue during a run starts the next run only after this one. */
    private void runCued() {
      synchronized (runLock) {
        synchronized (this) {
          if (!cued) {
            return;
          }
          cued = false;
        }
        task.runTask();
      }
    }

  }

}
