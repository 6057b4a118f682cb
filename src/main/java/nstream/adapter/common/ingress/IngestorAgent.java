package nstream.adapter.common.ingress;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.NstreamAgent;
import nstream.adapter.common.schedule.DeferrableException;

import swim.structure.Value;

public abstract class IngestorAgent<S extends AdapterSettings, V> extends NstreamAgent {

    /**
     * Volatile because settings may be read by tasks run through execute() as well as by the
     * agent.
     */
    protected volatile S ingressSettings;

    protected final void loadSettings(String settingsProp) {
        loadSettings(getProp(settingsProp));
    }

    protected final void loadSettings(Value settings) {
        loadSettings(parseIngressSettings(settings));
    }

    protected abstract S parseIngressSettings(Value config);

    /**
     * Both final overloads end here, so overriding this one method sees every settings load.
     */
    protected void loadSettings(S settings) {
        this.ingressSettings = settings;
    }

    /**
     * Deliver an ingest (message, etc.) to the host Agent.
     * @throws DeferrableException if the ingest should be tried again later
     */
    protected abstract void ingest(V ingestEvent) throws DeferrableException;

    /**
     * Employ [non-blocking] logic to establish reception from the underlying system with the ingest protocol.
     * Override didStageReception() for synchronous management of action after reception staging.
     */
    protected abstract void stageReception();

    /**
     * Executes synchronously after reception staging occurs. e.g. to setup MetricTimers in the context of execute()
     */
    protected void didStageReception() {}

    /**
     * Cancel or halt processes. Called from willStop().
     */
    protected void cancel() {}

    @Override
    public void didStart() {
        info("didStart");
        // Reception is staged off the start callback, and didStageReception() always runs after
        // stageReception() returns.
        execute(() -> {
            stageReception();
            didStageReception();
        });
    }

    @Override
    public void willStop() {
        info("willStop");
        // Subclasses release external resources through cancel().
        cancel();
    }
}
