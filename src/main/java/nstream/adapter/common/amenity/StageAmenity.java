/*
 * Runs agent logic on the agent's async stage, either right away or driven by agent timers, and
 * reports failures through the agent's didFail. The timed methods share one pattern: cancel
 * whatever timer the supplier returns, build a blocking stage task, and arm a new timer that cues
 * it. The caller must store the returned TimerRef so the supplier hands it back, because the tasks
 * later reschedule or cancel the timer through that supplier.
 */
package nstream.adapter.common.amenity;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import nstream.adapter.common.schedule.DeferrableException;
import nstream.adapter.common.schedule.StageService;

import swim.api.agent.AbstractAgent;
import swim.concurrent.AbstractTask;
import swim.concurrent.TaskRef;
import swim.concurrent.TimerRef;

public class StageAmenity implements StageService
{
  private final AbstractAgent runtime;

  public StageAmenity(AbstractAgent runtime)
  {
    this.runtime = runtime;
  }

  public AbstractAgent runtime()
  {
    return runtime;
  }

  @Override
  public void execute(Runnable logic)
  {
    // The task is cued at once, and an Exception is reported to the agent rather than rethrown to
    // the stage.
    TaskRef task = runtime.asyncStage().task(new AbstractTask()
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
          runtime().didFail(e);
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
    // Unlike execute, no task declaring itself blocking is built; the runnable goes straight to
    // the stage executor with the same failure reporting.
    runtime.asyncStage().execute(() ->
    {
      try
      {
        logic.run();
      }
      catch (Exception e)
      {
        runtime().didFail(e);
      }
    });
  }

  @Override
  public TimerRef schedule(Supplier<TimerRef> timerSupplier, long delay, StageRunnable logic)
  {
    cancelTimer(timerSupplier);
    TaskRef task = ballisticTask(timerSupplier, logic);
    return runtime().setTimer(delay, task::cue);
  }

  @Override
  public TimerRef scheduleAtFixedRate(Supplier<TimerRef> timerSupplier, long initialDelay, long period,
                                      StageRunnable logic)
  {
    cancelTimer(timerSupplier);
    TaskRef task = ballisticTask(timerSupplier, logic);
    // The timer is rescheduled before the task is cued, so the period counts between timer fires
    // and not from completion, and a failing run's cancel comes after the rearm. This depends on
    // the supplier returning the timer that setTimer gave back.
    return runtime().setTimer(initialDelay, () ->
    {
      TimerRef timer = timerSupplier.get();
      timer.reschedule(period);
      task.cue();
    });
  }

  private TaskRef ballisticTask(Supplier<TimerRef> timer, StageRunnable logic)
  {
    return executorTask(timer, logic, () -> {});
  }

  @Override
  public TimerRef scheduleWithFixedDelay(Supplier<TimerRef> timerSupplier, long initialDelay, long period,
                                         StageRunnable logic)
  {
    cancelTimer(timerSupplier);
    // The task rearms the timer only after logic returns, so period counts from completion: with
    // period 1000, a run taking 300 ms starts the next run about 1300 ms after the previous start.
    TaskRef task = delayingTask(timerSupplier, logic, period);
    return runtime().setTimer(initialDelay, task::cue);
  }

  private TaskRef delayingTask(Supplier<TimerRef> timer, StageRunnable logic, long reschedule)
  {
    return executorTask(timer, logic, () -> timer.get().reschedule(reschedule));
  }

  private TaskRef executorTask(Supplier<TimerRef> timer, StageRunnable logic,
                               Runnable reschedule)
  {
    return runtime().asyncStage().task(new AbstractTask()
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
          // Deferrable failures are only reported, and control falls through to the reschedule
          // below, so a fixed-delay schedule keeps running.
          handleDeferrableException(e);
        }
        catch (RuntimeException e)
        {
          // Any other runtime failure stops the schedule for good: the timer is canceled, and the
          // return skips the reschedule.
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

  @Override
  public <V> TimerRef scheduleWithInformedBackoff(Supplier<TimerRef> timerSupplier, long initialDelay,
                                                  BiFunction<V, Long, Long> nextBackoff,
                                                  Function<V, Boolean> resetBackoff, long defaultBackoff,
                                                  StageCallable<V> inform, StageConsumer<V> finalize)
  {
    cancelTimer(timerSupplier);
    TaskRef task = backoffTask(timerSupplier, nextBackoff, resetBackoff, defaultBackoff, inform, finalize);
    return runtime().setTimer(initialDelay, task::cue);
  }

  private static void cancelTimer(Supplier<TimerRef> timerSupplier)
  {
    // The supplier may return null before any timer has been stored, and then there is nothing to
    // cancel.
    TimerRef timer = timerSupplier.get();
    if (timer != null)
    {
      timer.cancel();
    }
  }

  private <V> TaskRef backoffTask(Supplier<TimerRef> timer, BiFunction<V, Long, Long> nextBackoff,
                                  Function<V, Boolean> resetBackoff, long defaultBackoff,
                                  StageCallable<V> inform, StageConsumer<V> finalize)
  {
    return runtime().asyncStage().task(new AbstractTask()
    {
      // The field lives on the task, which the same timer cues on every fire, so the last positive
      // backoff carries over between runs; -1 means there is no previous backoff.
      private volatile long previousBackoff = -1L;

      @Override
      public void runTask()
      {
        try
        {
          while (true)
          {
            V informer = inform.call();
            if (resetBackoff.apply(informer))
            {
              this.previousBackoff = -1L;
            }
            finalize.accept(informer);
            // A negative result ends the schedule, a positive one is stored and rearms the timer,
            // and zero loops at once. For example, results 0, 0, 500 call inform three times in
            // one run and set the next fire 500 ms later.
            long backoff = nextBackoff.apply(informer, this.previousBackoff);
            if (backoff < 0)
            {
              timer.get().cancel();
              return;
            }
            if (backoff > 0)
            {
              previousBackoff = backoff;
              timer.get().reschedule(backoff);
              return;
            }
            /* keeps going */
          }
        }
        catch (DeferrableException e)
        {
          handleDeferrableException(e);
          // After a deferrable failure the timer fires again after defaultBackoff, and
          // previousBackoff keeps its old value.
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

  @Override
  public TaskRef prepareLoop(Supplier<TaskRef> taskSupplier, StageRunnable logic)
  {
    return runtime().asyncStage().task(new AbstractTask()
    {
      @Override
      public void runTask()
      {
        try
        {
          logic.run();
          // Another iteration happens only if logic succeeds and the supplier returns this task;
          // any exception, deferrable or not, ends the loop because nothing cues the task again.
          taskSupplier.get().cue();
        }
        catch (DeferrableException e)
        {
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

  private void didFailAndCancel(Throwable e)
  {
    // Wraps the cause with the node URI so the report shows which agent's schedule stopped.
    runtime().didFail(new RuntimeException(
            runtime().nodeUri() + ": non-deferrable StageAmenity failure; canceled associated timer", e));
  }

  @Override
  public void handleDeferrableException(Exception e)
  {
    runtime().didFail(e);
  }

}
