/*
 * Counts ingested messages and deferrable errors for an ingestor agent and publishes them as a
 * pulse record on a demand lane. Once reception is staged, a repeating timer turns the recent
 * counts into per-second rates, resets them and cues the lane, which builds the record from
 * lifetime totals and the latest rates. Subclasses pass each received value through
 * ingestOrCancel.
 */
package nstream.adapter.common.ingress;

import java.util.concurrent.atomic.AtomicLong;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.schedule.DeferrableException;

import swim.api.SwimLane;
import swim.api.lane.DemandLane;
import swim.concurrent.TimerRef;
import swim.structure.Record;
import swim.structure.Value;

public abstract class MessageListenerAgent<S extends AdapterSettings, V> extends IngestorAgent<S, V> {

  private static final long MESSAGE_RATE_INTERVAL = 1000L;

  private TimerRef messageRateTimer;

  private volatile long startTime;
  private volatile long bucketStartTime;

  private final AtomicLong messageCount = new AtomicLong();
  private final AtomicLong errorCount = new AtomicLong();

  private final AtomicLong recentMessageCount = new AtomicLong();
  private volatile double currentMessageRate;

  private final AtomicLong recentErrorCount = new AtomicLong();
  private volatile double currentErrorRate;

  protected MessageListenerAgent() {
  }

  @SwimLane("pulse")
  DemandLane<Value> pulse = this.<Value>demandLane()
      .onCue(link -> {
        return pulse();
      });

  private Value pulse() {
    Value pulse = Value.absent();

    long now = System.currentTimeMillis();
    // The pulse stays absent until didStageReception sets startTime, and within that same
    // millisecond, which keeps the division below from having a zero divisor.
    if (now > this.startTime && this.startTime != 0L) {
      // Lifetime average per second: 500 messages over 2000 ms gives 250.0.
      final double eventRate = (double) (this.messageCount.get() * 1000L) / (now - this.startTime);

      pulse = Record.create(6)
          .slot("startTimestamp", this.startTime)
          .slot("messageCount", this.messageCount.get())
          .slot("errorCount", this.errorCount.get())
          .slot("messageRate", eventRate)
          .slot("currentMessageRate", this.currentMessageRate)
          .slot("currentErrorRate", this.currentErrorRate);
    }

    return pulse;
  }

  private void updateRecentBucket() {
    long now = System.currentTimeMillis();
    long bucketDuration = now - bucketStartTime;

    // getAndSet zeroes each counter atomically, so increments from other threads land in the next
    // bucket; 30 messages over a 1200 ms bucket give 25.0 per second.
    currentMessageRate = (double) (recentMessageCount.getAndSet(0L) * MESSAGE_RATE_INTERVAL) / bucketDuration;
    currentErrorRate = (double) (recentErrorCount.getAndSet(0L) * MESSAGE_RATE_INTERVAL) / bucketDuration;

    bucketStartTime = now;
  }

  private void incrementMessageCount() {
    this.messageCount.incrementAndGet();
    recentMessageCount.incrementAndGet();
  }

  private void incrementErrorCount() {
    this.errorCount.incrementAndGet();
    recentErrorCount.incrementAndGet();
  }

  protected void didFailIngest(final V ingestee, final Exception exception) {
    this.didFail(exception);
  }

  protected final void ingestOrCancel(final V ingestee) {
    try {
      // Counting happens before ingest, so values whose ingest throws are still counted as
      // messages.
      incrementMessageCount();
      this.ingest(ingestee);
    } catch (DeferrableException deferrableException) {
      // errors that we can handle through the scheduler
      incrementErrorCount();
      handleDeferrableException(deferrableException);
    } catch (Exception exception) {
      didFailIngest(ingestee, exception);
      // Only non-deferrable exceptions reach cancel; deferrable ones go to the scheduler and
      // increment the error counts instead.
      this.cancel();
    }
  }

  @Override
  protected void didStageReception() {
    this.startTime = System.currentTimeMillis();
    this.bucketStartTime = this.startTime;

    this.messageRateTimer = setTimer(MESSAGE_RATE_INTERVAL, () -> {
      this.updateRecentBucket();

      this.pulse.cue();
      // The timer reschedules itself, so rates refresh and the lane is cued once per interval.
      this.messageRateTimer.reschedule(MESSAGE_RATE_INTERVAL);
    });
  }

}
