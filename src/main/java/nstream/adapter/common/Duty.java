package nstream.adapter.common;

/**
 * Simple interface of a callback from a particular {@code Fulfiller}
 */
@FunctionalInterface
public interface Duty {

  /**
   * executed, possibly scheduled, by an implementing DutyFulfiller.
   * @throws DutyException generic duty failure
   */
  void perform() throws DutyException;
}
