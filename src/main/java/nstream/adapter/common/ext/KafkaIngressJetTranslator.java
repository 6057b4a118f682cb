/*
 * Turns flat properties into a Kafka ingress settings Record and picks Avro molders for message
 * keys and values. ENTRIES tells the inherited moldFromProperties which property names to read and
 * how to parse each one, and translate works against the KafkaIngressSettings form.
 * negotiateSchemas handles the key before the value, and each step may replace the matching molder
 * entry in the mold.
 */
package nstream.adapter.common.ext;

import java.util.Map;
import java.util.Properties;

import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

class KafkaIngressJetTranslator extends JetTranslator<KafkaIngressSettings> {

    /**
     * Maps each property name to how it is parsed: LONG for the poll timeout, STRINGS for the
     * topic list, RECON for structured values and STRING for plain text. Map.of takes at most ten
     * pairs; nine are used here, so only one more entry fits before this has to become
     * Map.ofEntries.
     */
    private static final Map<String, Entry> ENTRIES = Map.of(
        "pollTimeoutMillis", Entry.LONG,
        "topics", Entry.STRINGS,
        "assignmentSchema", Entry.RECON,

        "keyContentTypeOverride", Entry.STRING,
        "valueContentTypeOverride", Entry.STRING,

        "consumerPropertiesProvisionName", Entry.STRING,

        "keyMolder", Entry.RECON, // assembler
        "valueMolder", Entry.RECON, // assembler
        "relaySchema", Entry.RECON
    );

    KafkaIngressJetTranslator() {
        // Calling form() here also builds and caches the settings Form if nothing has done so yet.
        super(KafkaIngressSettings.form().tag());
    }

    @Override
    public KafkaIngressSettings translate(Log log, KafkaIngressSettings settings, Properties unified) {
        return translate(log, settings, KafkaIngressSettings.form(), unified);
    }

    @Override
    public Record moldFromProperties(Log log, Properties p) {
        return moldFromProperties(log, p, ENTRIES);
    }

    @Override
    protected Record negotiateSchemas(Log log, KafkaIngressSettings settings, Record mold, Properties unified) {
        mold = negotiateOneAvro(log, mold, unified, settings.keyContentTypeOverride(), settings.keyMolder(), "key");
        mold = negotiateOneAvro(log, mold, unified, settings.valueContentTypeOverride(), settings.valueMolder(), "value");
        return mold;
    }

    /**
     * Reads "<prefix>.deserializer" from unified, so unified must not be null. A deserializer name
     * containing "Avro" (case-sensitive) wins and installs a generic-record assembler under
     * "<prefix>Molder". Otherwise a content type containing lowercase "avro" installs the Swim
     * Avro assembler, taking its schema from "<prefix>AvroSchema", then "<prefix>.avro.schema",
     * then "". Example: prefix "value", no deserializer, override "application/avro", and only
     * value.avro.schema set to S gives the schema S. If neither condition holds, the mold is
     * returned unchanged.
     */
    Record negotiateOneAvro(Log log, Record mold, Properties unified, String contentType, Value assembler, String prefix) {
        String deserializer = unified.getProperty(prefix + ".deserializer", "");
        if (deserializer.contains("Avro")) {
            mold = setAvroGenericRecordAssembler(log, mold, prefix + "Molder", assembler, "deserializer " + deserializer);
        } else {
            if (contentType != null && contentType.contains("avro")) {
                String avroSchema = unified.getProperty(prefix + "AvroSchema", unified.getProperty(prefix + ".avro.schema", ""));
                mold = setSwimAvroAssembler(log, mold, prefix + "Molder", assembler, avroSchema);
            }
        }
        return mold;
    }


}
