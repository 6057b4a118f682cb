package nstream.adapter.common.schedule;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import swim.concurrent.TaskRef;
import swim.concurrent.TimerRef;

/**
 * Scheduling service that performs common error handling for agent tasks
 */
public interface StageService {

    /**
     * Compute a blocking {@code task} in the agent thread-pool.
     */
    void execute(Runnable task);

    /**
     * Compute a non-blocking {@code task} in the agent thread-pool.
     */
    void executeNonblocking(Runnable task);

    /**
     * Set a one-shot timer to execute a {@code runnable} after {@code delay} milliseconds.
     */
    TimerRef schedule(Supplier<TimerRef> timerSupplier, long delay, StageRunnable runnable);

    /**
     * Set a recurrent timer to execute a {@code runnable} at a fixed {@code period} after
     * waiting {@code initialDelay} milliseconds.
     */
    TimerRef scheduleAtFixedRate(Supplier<TimerRef> timerSupplier, long initialDelay, long period,
                                 StageRunnable runnable);

    /**
     * Set a recurrent timer to execute a {@code runnable} repeatedly with a fixed {@code delay}
     * milliseconds between completion of each {@code runnable} and initial start of the next
     * {@code runnable} after waiting {@code initialDelay} milliseconds.
     */
    TimerRef scheduleWithFixedDelay(Supplier<TimerRef> timerSupplier, long initialDelay, long delay,
                                    StageRunnable runnable);

    /**
     * Set a recurrent timer to execute a {@code callable} repeatedly with a variable delay
     * obtained by supplying the respective result of {@code callable} to the {@code backoffFunction}.
     *
     * The recurrent timer will persist until the result of the {@code callable} satisfies
     * the {@code stopPredicate} and will wait {@code initialDelay} milliseconds to
     * start in the first iteration. Upon each iteration, the {@code consumer} will receive
     * the completion result of the {@code callable}.
     */
    <V> TimerRef scheduleWithInformedBackoff(Supplier<TimerRef> timerSupplier, long initialDelay,
                                             BiFunction<V, Long, Long> backoffFunction,
                                             Function<V, Boolean> stopPredicate, long delay,
                                             StageCallable<V> callable, StageConsumer<V> consumer);

    /**
     * Set a loop task (which re-arms a recurrent task immediately after completion) to
     * execute a {@code runnable} repeatedly after obtaining the repeatable task
     * via {@code taskSupplier}.
     */
    TaskRef prepareLoop(Supplier<TaskRef> taskSupplier, StageRunnable runnable);

    /**
     * Execute error-handling for the {@code exception} that may arrive via scheduler
     * interface.
     */
    void handleDeferrableException(Exception exception);

    /**
     * A {@link Runnable} that defers its processing for a convenient wrapper
     */
    @FunctionalInterface
    interface StageRunnable {
        /**
         * DeferrableException is the only checked exception run may throw, so any other checked
         * failure must be wrapped in it, for example through the cause constructor. The exception
         * then reaches the StageService caller rather than being caught inside the task.
         */
        void run() throws DeferrableException;
    }

    /**
     * A {@link java.util.concurrent.Callable} that defers its processing for a convenient wrapper
     */
    @FunctionalInterface
    interface StageCallable<V> {
        /**
         * In scheduleWithInformedBackoff, each returned V goes to the stop predicate, to the
         * backoff function that computes the next delay, and to the consumer. Like run, only
         * DeferrableException may escape as a checked exception.
         */
        V call() throws DeferrableException;
    }

    /**
     * A {@link java.util.function.Consumer} that defers its processing for a convenient wrapper
     */
    @FunctionalInterface
    interface StageConsumer<V>  {
        /**
         * This is given each callable result in turn. It may throw DeferrableException instead of
         * handling the failure itself.
         */
        void accept(V value) throws DeferrableException;
    }
}
