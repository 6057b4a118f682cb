package nstream.adapter.common;

import swim.api.ref.WarpRef;

/**
 * Starts receiving messages from an external system, and relays them to a WebAgent.<br>
 * <p>
 * @param <V> the message type.
 */
public interface Receiver<V> {


   /**
    * Process to be invoked prior to starting the connection. Useful for adding message
    * callback listeners and opening a data stream.
    */
   void prepareForReception();

   /**
    * Callback on prepareForReception failure. Useful for resetting agent state after a failure.
    * @param error (nullable) the prepare error object.
    */
   void prepareDidFail(Throwable error);

   /**
    * Receives and relays the next message to SWIM. Any mutating calls to the agent's state or
    * external service should be wrapped in a transaction with the {@code agent}.
    * @param agent the web agent context.
    * @param value the message content.
    * @throws RelayException if an unrecoverable failure state has been reached.
    */
   void relayReceiptToSwim(WarpRef agent, V value) throws RelayException;

   /**
    * Callback on relayReceipt failure. Useful for resetting agent state after a failure.
    * @param error (nullable) the relay error object.
    */
   void relayDidFail(Throwable error);


}
