/*
 * Maps flat properties onto an MQTT ingress settings Record, using four named entries and the
 * MqttIngressSettings form. It performs no schema negotiation, so the mold passes through
 * unchanged.
 */
package nstream.adapter.common.ext;

import java.util.Map;
import java.util.Properties;

import swim.structure.Record;
import swim.util.Log;

class MqttIngressJetTranslator extends JetTranslator<MqttIngressSettings> {

    /**
     * Every entry is either a plain string or a Recon value; there are no numeric or list entries.
     */
    private static final Map<String, Entry> ENTRIES = Map.of(
        "consumerPropertiesProvisionName", Entry.STRING,
        "contentTypeOverride", Entry.STRING,
        "valueMolder", Entry.RECON,
        "relaySchema", Entry.RECON
    );

    MqttIngressJetTranslator() {
        super(MqttIngressSettings.form().tag());
    }

    @Override
    public MqttIngressSettings translate(Log log, MqttIngressSettings settings, Properties unified) {
        return translate(log, settings, MqttIngressSettings.form(), unified);
    }

    @Override
    public Record moldFromProperties(Log log, Properties p) {
        return moldFromProperties(log, p, ENTRIES);
    }

    @Override
    protected Record negotiateSchemas(Log log, MqttIngressSettings settings, Record mold, Properties unified) {
        // Because nothing is negotiated, unified is never read at this step, and a content type
        // override containing "avro" does not change the mold.
        return mold; // no change
    }


}
