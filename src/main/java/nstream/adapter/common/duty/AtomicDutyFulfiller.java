package nstream.adapter.common.duty;

import nstream.adapter.common.Duty;

/**
 * Simple interface for a Fulfiller
 */
public interface AtomicDutyFulfiller<H,S> {

  /**
   * Allows any implementor to perform duties in a non-blocking and/or
   * asynchronous manner
   */
  H performAtomicDuty(Duty duty);

  /**
   * signals the implementor to stop the corresponding duty from being performed
   * or rescheduled
   */
  void cancelAtomicDuty(H handle);

  /**
   * targets atomic (non-blocking) tasks to be scheduled for execution periodically.
   *
   * Delegated to the Fulfiller to perform the Duty
   *
   * @return S is a consumable scheduling handle the can be used to cancel the
   *         periodic evaluation of the Duty.
   */
  S schedulePeriodicAtomicDuty(Duty duty, long initDelayMillis, long delayMillis);

  /**
   * signals the implementor to stop the corresponding duty from being performed
   * or rescheduled
   */
  void cancelPeriodicAtomicDuty(S scheduledHandle);

  /**
   * Callback to be fulfilled if an attempt to fulfill a duty (not scheduled)
   * has failed.
   */
  void atomicDutyDidFail(H serialHandle, Throwable cause);

  /**
   * Callback to be fulfilled if the duty fails during a scheduled execution of the duty.
   * @param scheduledHandle provided through the scheduling of the periodic execution
   */
  void periodicAtomicDutyDidFail(S scheduledHandle, Throwable cause);

}
