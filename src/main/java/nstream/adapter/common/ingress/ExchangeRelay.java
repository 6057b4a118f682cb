package nstream.adapter.common.ingress;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.schedule.DeferrableException;

/**
 * Utility interface for managing Ingestor Agent processes to allow for delegation of the timing and business logic of
 * IngestorAgent lifecycles that manage external relationships.
 */
public interface ExchangeRelay<S extends AdapterSettings, Q, R> {

    /**
     * The three steps run in order: build a request from settings, execute it, then relay the
     * response.
     */
    Q prepareRequest(S ingressSettings);

    /**
     * DeferrableException marks this step as one to retry later.
     */
    R executeRequest(Q request) throws DeferrableException;

    void relayResponse(R response) throws DeferrableException;

}
