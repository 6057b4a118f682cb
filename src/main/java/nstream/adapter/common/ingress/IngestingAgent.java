package nstream.adapter.common.ingress;

import nstream.adapter.common.DutyException;
import nstream.adapter.common.Ingestor;
import nstream.adapter.common.RelayException;

/**
 * A {@code Receiver} which fetches its own data from an external system.
 *
 * @param <V> the messaging protocol of the external system.
 */
public abstract class IngestingAgent<V> extends ReceivingAgent<V> implements Ingestor<V> {


   /**
    * Fetches the next message, then relays it to this agent.
    */
   public final void fetchThenRelay() throws DutyException {
      // Fetch failures are reported through fetchDidFail before being rethrown, and relay is never
      // attempted after a failed fetch.
      final V response;
      try {
         response = this.fetch();
      } catch (Exception e) {
         this.fetchDidFail(e);
         if (e instanceof RelayException) {
            // A RelayException carries its own abort decision. Any other exception always aborts.
            throw new DutyException("Fetch error", e, ((RelayException) e).shouldAbortRelay());
         } else {
            throw new DutyException("Fetch error", e, true);
         }
      }

      try {
         // The fetched value is passed on unchecked, even if null.
         this.relayReceiptToSwim(agentContext(), response);
      } catch (Exception e){
         this.relayDidFail(e);
         if (e instanceof RelayException) {
            throw new DutyException("Relay error", e, ((RelayException) e).shouldAbortRelay());
         } else {
            throw new DutyException("Relay error", e, true);
         }
      }
   }

   @Override
   public void fetchDidFail(Throwable error) {
      this.didFail(error);
   }
}
