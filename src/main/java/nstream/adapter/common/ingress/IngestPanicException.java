package nstream.adapter.common.ingress;

/**
 * An exception that should only be thrown when an error occurs that should halt ingest processing
 * and requires manual intervention to triage and resolve before ingest can begin again.
 */
public class IngestPanicException extends RuntimeException {

    /**
     * Unchecked so it can be thrown through ingest(), which declares only DeferrableException.
     */
    private static final long serialVersionUID = 1L;

    public IngestPanicException(String errorDescription) {
        super(errorDescription);
    }

    /**
     * Wraps the cause so the original failure stays available to whoever triages the halt.
     */
    public IngestPanicException(Exception e) { super(e); }

    public IngestPanicException(String errorDescription, Exception e) {
        super(errorDescription, e);
    }
}
