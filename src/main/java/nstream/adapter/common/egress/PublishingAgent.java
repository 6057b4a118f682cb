package nstream.adapter.common.egress;

import nstream.adapter.common.DutyException;
import nstream.adapter.common.duty.DutyFulfillingAgent;

/**
 * An Agent that provides the opportunity for scheduling tasks on a periodic basis.
 * The scheduled aspect is simplified to assign a duty and its execution schedule.
 *
 * Note this is not intended to support multiple scheduling of tasks. Only a single duty
 * can be scheduled within this framework at a time presently.
 */
public abstract class PublishingAgent<V,P,A> extends DutyFulfillingAgent {

  /**
   * Defaulted as error. Should be overridden for a lazy publish strategy.
   */
  protected V snapshot() {
    throw new UnsupportedOperationException();
  }

  /**
   * A pre-processing step tha takes place if the external system has any consistency management
   * that must be conducted during a lane publish phase
   */
  protected void prepareForPublishing() {

  }

  protected abstract P createPublishable(V snapshot);

  /**
   * Runs on the async stage when called through publishAsync, so it may block.
   */
  protected abstract A publish(P subjectOfPublish) throws DutyException;

  protected void uponPublish(A publishAck) {

  }

  // publishes on the async stage and hands the acknowledgement to uponPublish
  protected final void publishAsync(P subjectOfPublish) {
    // publish runs inside a blocking async task; if it throws, dutyDidFail gets the exception and
    // uponPublish is skipped.
    performDuty(() -> uponPublish(publish(subjectOfPublish)));
  }
}
