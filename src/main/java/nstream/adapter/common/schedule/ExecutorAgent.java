/*
 * Runs callers' work on the agent's async stage, as one-off tasks, timers or self-cueing loops.
 * Each timed call first cancels the timer that the caller's supplier currently returns, builds a
 * stage task and arms a new timer that cues it. The tasks reach their timer again only through
 * that supplier, so callers keep the returned TimerRef where the supplier reads it. In the timed
 * tasks, a DeferrableException goes to the overridable handleDeferrableException and the schedule
 * is kept. Other failures caught there cancel the timer and are reported through didFail, prefixed
 * with the node URI.
 */
package nstream.adapter.common.schedule;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import nstream.adapter.common.patches.SummaryPatch;

import swim.concurrent.AbstractTask;
import swim.concurrent.TaskRef;
import swim.concurrent.TimerRef;

/**
 * A {@link SummaryPatch} agent that implements {@link StageService} by running its tasks and
 * timers on the agent's async stage.
 */
public class ExecutorAgent extends SummaryPatch implements StageService
{
  @Override
  public void execute(Runnable logic)
  {
    // A new blocking task is created and cued once per call. Any exception is passed to didFail
    // and not rethrown.
    TaskRef task = this.asyncStage().task(new AbstractTask()
    {
      @Override
      public void runTask()
      {
        try
        {
          logic.run();
        }
        catch (Exception e)
        {
          didFail(e);
        }
      }

      @Override
      public boolean taskWillBlock()
      {
        return true;
      }
    });

    task.cue();
  }

  @Override
  public void executeNonblocking(Runnable logic)
  {
    // Hands the logic straight to the stage's executor instead of wrapping it in a task marked as
    // blocking.
    this.asyncStage().execute(() -> {
      try
      {
        logic.run();
      }
      catch (Exception e)
      {
        didFail(e);
      }
    });
  }

  @Override
  public TimerRef schedule(Supplier<TimerRef> timerSupplier, long delay, StageRunnable logic)
  {
    // Scheduling again through the same holder replaces the previous timer instead of adding a
    // second one.
    cancelTimer(timerSupplier);

    TaskRef task = ballisticTask(timerSupplier, logic);

    // The timer fires once and only cues the task; nothing rearms it.
    return this.setTimer(delay, task::cue);
  }

  @Override
  public TimerRef scheduleAtFixedRate(Supplier<TimerRef> timerSupplier, long initialDelay, long period, StageRunnable logic)
  {
    cancelTimer(timerSupplier);

    TaskRef task = ballisticTask(timerSupplier, logic);

    // The reschedule happens before cueing, so the period is measured between timer fires,
    // not from the end of a run, and a failing run's cancel comes after the rearm.
    return this.setTimer(initialDelay,
        () -> {
          timerSupplier.get().reschedule(period);
          task.cue();
        });
  }

  @Override
  public TimerRef scheduleWithFixedDelay(Supplier<TimerRef> timerSupplier, long initialDelay, long period, StageRunnable logic)
  {
    cancelTimer(timerSupplier);

    TaskRef task = delayingTask(timerSupplier, logic, period);

    // Here the task itself rearms the timer after each run completes, so the period counts from
    // the end of a run.
    return this.setTimer(initialDelay, task::cue);
  }

  @Override
  public <V> TimerRef scheduleWithInformedBackoff(Supplier<TimerRef> timerSupplier,
                                                  long initialDelay,
                                                  BiFunction<V, Long, Long> nextBackoff,
                                                  Function<V, Boolean> resetBackoff,
                                                  long defaultBackoff,
                                                  StageCallable<V> inform,
                                                  StageConsumer<V> finalize)
  {
    cancelTimer(timerSupplier);

    TaskRef task = backoffTask(timerSupplier, nextBackoff, resetBackoff, defaultBackoff, inform, finalize);

    return this.setTimer(initialDelay, task::cue);
  }

  @Override
  public TaskRef prepareLoop(Supplier<TaskRef> taskSupplier, StageRunnable logic)
  {
    // The returned task is not cued. The caller cues it to start the loop and keeps it where
    // taskSupplier returns it, so each successful run cues the next.
    return this.asyncStage().task(new AbstractTask()
    {
      @Override
      public void runTask()
      {
        try
        {
          logic.run();
          taskSupplier.get().cue();
        }
        catch (DeferrableException e)
        {
          // A deferrable failure ends the loop, because the recue is skipped. Any other exception
          // is reported with the node URI.
          handleDeferrableException(e);
        }
        catch (Exception e)
        {
          didFailAndCancel(e);
        }
      }

      @Override
      public boolean taskWillBlock()
      {
        return true;
      }
    });
  }

  @Override
  public void handleDeferrableException(Exception e)
  {
    // Subclasses may override this to absorb deferrable failures; by default they are reported
    // through didFail like any other.
    this.didFail(e); // default: fail
  }

  // Internals

  private TaskRef ballisticTask(Supplier<TimerRef> timer, StageRunnable logic)
  {
    // No-op rearm, used for one-shot and fixed-rate timers, whose rearm, if any, happens in the
    // timer callback.
    return this.executorTask(timer, logic, () -> {
    });
  }

  private TaskRef delayingTask(Supplier<TimerRef> timer, StageRunnable logic, long reschedule)
  {
    return this.executorTask(timer, logic, () -> timer.get().reschedule(reschedule));
  }

  private TaskRef executorTask(Supplier<TimerRef> timer, StageRunnable logic, Runnable reschedule)
  {
    return this.asyncStage().task(new AbstractTask()
    {
      @Override
      public void runTask()
      {
        try
        {
          logic.run();
        }
        catch (DeferrableException e)
        {
          // Control falls through to the reschedule, so a deferrable failure keeps a fixed-delay
          // schedule running.
          handleDeferrableException(e);
        }
        catch (RuntimeException e)
        {
          // The return skips the rearm, so a failing run stops the schedule for good.
          timer.get().cancel();
          didFailAndCancel(e);
          return;
        }

        reschedule.run();
      }

      @Override
      public boolean taskWillBlock()
      {
        return true;
      }
    });
  }

  private <V> TaskRef backoffTask(Supplier<TimerRef> timer,
                                  BiFunction<V, Long, Long> nextBackoff,
                                  Function<V, Boolean> resetBackoff,
                                  long defaultBackoff,
                                  StageCallable<V> inform,
                                  StageConsumer<V> finalize)
  {
    return this.asyncStage().task(new AbstractTask()
    {
      // A value of -1 means no backoff has been computed yet. The field is volatile because
      // separate runs on the stage read and write it.
      private volatile long previousBackoff = -1;

      @Override
      public void runTask()
      {
        try
        {
          V informer;
          long backoff;

          // Repeats at once while nextBackoff returns zero. A negative delay cancels the timer and
          // stops, and a positive one is stored and used to rearm. Example: if nextBackoff returns
          // 1000 when the previous value is -1 and doubles it otherwise, passes rearm at 1000,
          // 2000 and then 4000 ms until resetBackoff reports true.
          do
          {
            informer = inform.call();

            // The reset happens before nextBackoff is called, so the same pass already sees -1.
            if (resetBackoff.apply(informer))
            {
              previousBackoff = -1;
            }

            finalize.accept(informer);
            backoff = nextBackoff.apply(informer, previousBackoff);

            if (backoff < 0)
            {
              timer.get().cancel();
              return;
            }
          } while (backoff <= 0);

          previousBackoff = backoff;
          timer.get().reschedule(backoff);
        }
        catch (DeferrableException e)
        {
          handleDeferrableException(e);
          // previousBackoff is left unchanged, so the next regular pass continues from the last
          // computed backoff.
          timer.get().reschedule(defaultBackoff);
        }
        catch (Exception e)
        {
          timer.get().cancel();
          didFailAndCancel(e);
        }
      }

      @Override
      public boolean taskWillBlock()
      {
        return true;
      }
    });
  }

  private void didFailAndCancel(Throwable e)
  {
    this.didFail(new RuntimeException(this.nodeUri() + ": non-deferrable "
          + "ExecutorAgent failure; canceled associated timer", e));
  }

  private void cancelTimer(Supplier<TimerRef> timerSupplier)
  {
    TimerRef timer = timerSupplier.get();

    // The supplier may return null before any timer exists, and then nothing is canceled.
    if (timer != null)
    {
      timer.cancel();
    }
  }
}
