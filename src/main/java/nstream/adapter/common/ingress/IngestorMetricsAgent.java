/*
 * Wraps ingestion with message and error counters and publishes them on the pulse demand lane.
 * After reception is staged, a one-second repeating timer closes the current bucket, turns its
 * counts into per-second rates, and cues pulse so linked clients pull a fresh record. Subclasses
 * feed events through ingestOrContinue or ingestOrCancel. Both count each event before ingesting
 * it and decide whether a failure stops the agent.
 */
package nstream.adapter.common.ingress;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.schedule.DeferrableException;

import swim.api.SwimLane;
import swim.api.lane.DemandLane;
import swim.concurrent.TimerRef;
import swim.structure.Record;
import swim.structure.Value;

public abstract class IngestorMetricsAgent<S extends AdapterSettings, V> extends IngestorAgent<S, V> {

    private static final long MESSAGE_RATE_INTERVAL = 1000L;
    private TimerRef messageRateTimer;
    private volatile long startTime; // when the ingestor has started
    private volatile long bucketStartTime; // when the current bucket of timed metrics has started
    private final AtomicLong messageCount = new AtomicLong(); // the number of messages consumed
    private final AtomicLong errorCount = new AtomicLong(); // the number of messages that have failed ingest
    private final AtomicLong recentMessageCount = new AtomicLong(); // the number of messages in the current bucket
    private volatile double currentMessageRate;
    private final AtomicLong recentErrorCount = new AtomicLong();
    private volatile double currentErrorRate;

    protected IngestorMetricsAgent() {}

    @SwimLane("pulse")
    DemandLane<Value> pulse = demandLane()
            .onCue(uplink -> pulse());

    /**
     * Returns absent until didStageReception has set startTime, and also within the same
     * millisecond as the start. messageRate is the lifetime average: 500 messages 2000 ms after
     * the start gives 500*1000/2000 = 250.0 per second.
     */
    private Value pulse() {
        final long now = System.currentTimeMillis();
        if (now > startTime && startTime != 0) {
            final double eventRate = messageCount.get() * 1000L / (double) (now - startTime);
            return Record.create(6)
                    .slot("startTimestamp", startTime)
                    .slot("messageCount", messageCount.get())
                    .slot("errorCount", errorCount.get())
                    .slot("messageRate", eventRate)
                    .slot("currentMessageRate", currentMessageRate)
                    .slot("currentErrorRate", currentErrorRate);

        } else {
            return Value.absent();
        }
    }

    private void updateRecentBucket() {
        final long now = System.currentTimeMillis();
        final long elapsed = now - bucketStartTime;
        // getAndSet reads and zeroes the bucket in one atomic step, so each increment lands in
        // exactly one bucket. For example, 30 messages over an elapsed 1000 ms give a rate of
        // 30.0.
        currentMessageRate = recentMessageCount.getAndSet(0) * 1000L / (double) elapsed;
        currentErrorRate = recentErrorCount.getAndSet(0) * 1000L / (double) elapsed;
        bucketStartTime = now;
    }

    private void incrementMessageCount() {
        messageCount.incrementAndGet();
        recentMessageCount.incrementAndGet();
    }

    private void incrementErrorCount() {
        errorCount.incrementAndGet();
        recentErrorCount.incrementAndGet();
    }

    protected void didFailIngest(V ingestEvent, Exception e) {
        didFail(e);
    }

    /**
     * Events are counted before ingest, so failed events also count as messages.
     * IngestPanicException cancels the agent without counting an error; any other exception,
     * deferrable or not, counts as an error and goes to handleDeferrableException.
     */
    protected final void ingestOrContinue(V ingestEvent) {
        try {
            incrementMessageCount();
            ingest(ingestEvent);
        } catch (Exception e) {
            if (e instanceof IngestPanicException) {
                didFailIngest(ingestEvent, e);
                cancel();
            } else {
                incrementErrorCount();
                handleDeferrableException(e);
            }
        }
    }

    protected final void ingestOrCancel(V ingestEvent) {
        // The finalizer always returns false, so every event is ingested and only a failure
        // cancels.
        ingestOrCancel(ingestEvent, false, v -> false);
    }

    /**
     * General try-catch-ingest method with provisions for terminal ingest scenarios.
     * @param ingestFinalizer a function that returns true if the passed event is terminal
     */
    protected final void ingestOrCancel(V ingestEvent,
                                        boolean ingestTerminator,
                                        Function<V, Boolean> ingestFinalizer) {
        try {
            incrementMessageCount();
            // For a terminal event, the terminator flag decides whether it is ingested before
            // cancel().
            if (ingestFinalizer.apply(ingestEvent)) {
                if (ingestTerminator) {
                    ingest(ingestEvent);
                }
                cancel();
            } else {
                ingest(ingestEvent);
            }
        } catch (DeferrableException de) {
            incrementErrorCount();
            handleDeferrableException(de);
        } catch (Exception e){
            didFailIngest(ingestEvent, e);
            cancel();
        }
    }

    @Override
    protected void didStageReception() {
        startTime = System.currentTimeMillis();
        bucketStartTime = startTime;
        messageRateTimer = setTimer(MESSAGE_RATE_INTERVAL, () -> {
            updateRecentBucket();
            pulse.cue();
            messageRateTimer.reschedule(MESSAGE_RATE_INTERVAL);
        });
    }
}
