/*
 * Maps flat properties onto a Postgres LISTEN settings Record, using four named entries and the
 * PostgresListenSettings form. Schema negotiation is not supported and throws an exception.
 */
package nstream.adapter.common.ext;

import java.util.Map;
import java.util.Properties;

import swim.structure.Record;
import swim.util.Log;

class PostgresListenJetTranslator extends JetTranslator<PostgresListenSettings> {

    /**
     * The channel, provision name and content type override are read as strings; the relay schema
     * is read as Recon.
     */
    private static final Map<String, Entry> ENTRIES = Map.of(
        "channel", Entry.STRING,
        "connectionPoolProvisionName", Entry.STRING,
        "contentTypeOverride", Entry.STRING,
        "relaySchema", Entry.RECON
    );

    PostgresListenJetTranslator() {
        super(PostgresListenSettings.form().tag());
    }

    @Override
    public PostgresListenSettings translate(Log log, PostgresListenSettings settings, Properties unified) {
        return translate(log, settings, PostgresListenSettings.form(), unified);
    }

    @Override
    public Record moldFromProperties(Log log, Properties p) {
        return moldFromProperties(log, p, ENTRIES);
    }

    @Override
    protected Record negotiateSchemas(Log log, PostgresListenSettings settings, Record mold, Properties unified) {
        // Throws rather than returning the mold, so any caller that reaches schema negotiation for
        // this type fails with UnsupportedOperationException.
        throw new UnsupportedOperationException("Postgres Listen does not currently support Avro");
    }


}
