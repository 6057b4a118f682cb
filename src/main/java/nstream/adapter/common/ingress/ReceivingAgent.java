/*
 * Routes both prepare and relay failures to the inherited didFail handler, so subclasses share one
 * failure path.
 */
package nstream.adapter.common.ingress;

import nstream.adapter.common.Receiver;
import nstream.adapter.common.duty.DutyFulfillingAgent;

public abstract class ReceivingAgent<V> extends DutyFulfillingAgent implements Receiver<V> {


   @Override
   public void prepareDidFail(Throwable error) {
      this.didFail(error);
   }

   @Override
   public void relayDidFail(Throwable error) {
      this.didFail(error);
   }

}
