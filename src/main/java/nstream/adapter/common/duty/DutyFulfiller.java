package nstream.adapter.common.duty;

import nstream.adapter.common.Duty;

/**
 * Simple interface for a Fulfiller
 */
public interface DutyFulfiller<H,S> {

  /**
   * Will perform the provided duty using an agent task, thus asynchronously/concurrently
   */
  H performDuty(Duty duty);

  /**
   * signals the implementor to stop the corresponding duty from being performed
   * or rescheduled
   */
  void cancelDuty(H handle);

  /**
   * targets tasks that can/should be performed using an agent task,
   * thus asynchronously/concurrently, on a regular basis.
   *
   * Delegated to the Fulfiller to perform the Duty
   *
   * @return S is a consumable scheduling handle the can be used to cancel the
   *         periodic evaluation of the Duty.
   */
  S schedulePeriodicDuty(Duty duty, long initDelayMillis, long delayMillis);

  /**
   * signals the implementor to stop the corresponding duty from being performed
   * or rescheduled
   */
  void cancelPeriodicDuty(S scheduledHandle);

  /**
   * Callback to be fulfilled if an attempt to fulfill a duty (not scheduled)
   * has failed.
   */
  void dutyDidFail(H serialHandle, Throwable cause);

  /**
   * Callback to be fulfilled if the duty fails during a scheduled execution of the duty.
   * @param scheduledHandle provided through the scheduling of the periodic execution
   */
  void scheduledDutyDidFail(S scheduledHandle, Throwable cause);

}
