package nstream.adapter.common;

/**
 * Fetches messages from an external system, and relays them to a WebAgent.
 * <p>
 * @param <V> the message type.
 */
public interface Ingestor<V> extends Receiver<V> {


   /**
    * Queries the ingress service, blocks for a response, and returns the next
    * message.
    * @return the fetched value.
    * @throws RelayException if an unrecoverable failure state has been reached.
    */
   V fetch() throws RelayException;

   /**
    * Callback on fetchFailure. Useful for resetting agent state after a failure.
    * @param error (nullable) the fetch error object.
    */
   void fetchDidFail(Throwable error);



}
