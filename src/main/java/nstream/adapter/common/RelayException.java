/*
 * Checked exception for a failed relay that records whether the relay should stop, which callers
 * read through shouldAbortRelay.
 */
package nstream.adapter.common;

public class RelayException extends Exception {

  private final boolean abort;
  private static final long serialVersionUID = 1L;

  public RelayException(String message, boolean doAbort) {
    // With doAbort true, message "closed" becomes "(Relay-stopping) closed"; otherwise the message
    // is unchanged.
    super((doAbort ? "(Relay-stopping) " : "") + message);
    this.abort = doAbort;
  }

  public RelayException(String message, Throwable t, boolean doAbort) {
    super((doAbort ? "(Relay-stopping) " : "") + message, t);
    this.abort = doAbort;
  }

  public boolean shouldAbortRelay() {
    return abort;
  }
}
