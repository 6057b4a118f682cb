/*
 * Checked exception for a failed duty that records whether the duty should stop; the periodic
 * failure handlers keep a schedule running only when this flag is false.
 */
package nstream.adapter.common;

public class DutyException extends Exception {

  private final boolean abort;
  private static final long serialVersionUID = 1L;

  public DutyException(String message, boolean doAbort) {
    // With doAbort true, message "timeout" becomes "(Duty-stopping) timeout"; otherwise the
    // message is unchanged.
    super((doAbort ? "(Duty-stopping) " : "") + message);
    this.abort = doAbort;
  }

  public DutyException(String message, Throwable t, boolean doAbort) {
    super((doAbort ? "(Duty-stopping) " : "") + message, t);
    this.abort = doAbort;
  }

  public boolean shouldAbortDuty() {
    return abort;
  }
}
