package nstream.adapter.common.schedule;

/**
 * An {@link Exception} that has not been handled and should be deferred to the scheduler
 */
public class DeferrableException extends Exception {
    /**
     * Exception is Serializable, so this fixed id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1L;

    public DeferrableException(String msg) {
        super(msg);
    }

    public DeferrableException(Throwable cause) {
        super(cause);
    }

    public DeferrableException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
