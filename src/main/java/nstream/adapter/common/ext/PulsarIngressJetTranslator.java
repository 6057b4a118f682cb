/*
 * Translates Pulsar ingress Properties into PulsarIngressSettings through the JetTranslator base,
 * using ENTRIES to pick the recognised keys. During schema negotiation it adjusts only the
 * valueMolder slot of the mold. A schema type containing "auto" forces the Pulsar generic-record
 * assembler. Otherwise an avro content-type override hands off to setSwimAvroAssembler, with an
 * Avro schema read from the unified properties.
 */
package nstream.adapter.common.ext;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import swim.structure.Attr;
import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

class PulsarIngressJetTranslator extends JetTranslator<PulsarIngressSettings> {

  private static final Map<String, Entry> ENTRIES = Map.of(
      "clientProvisionName", Entry.STRING,
      "consumerPropertiesProvisionName", Entry.STRING,
      "schemaType", Entry.STRING,
      "contentEncodingOverride", Entry.STRING,
      "contentTypeOverride", Entry.STRING,
      "valueMolder", Entry.RECON,
      "relaySchema", Entry.RECON
  );

  PulsarIngressJetTranslator() { super(PulsarIngressSettings.form().tag()); }

  @Override
  public PulsarIngressSettings translate(Log log, PulsarIngressSettings settings, Properties unified) {
    return translate(log, settings, PulsarIngressSettings.form(), unified);
  }

  @Override
  public Record moldFromProperties(Log log, Properties p) {
    return super.moldFromProperties(log, p, ENTRIES);
  }

  @Override
  protected Record negotiateSchemas(Log log,
                                    PulsarIngressSettings settings,
                                    Record mold,
                                    Properties unified) {
    return negotiateAvro(log, settings, mold, unified);
  }

  Record negotiateAvro(Log log,
                       PulsarIngressSettings settings,
                       Record mold,
                       Properties unified) {

    // Prefers valueAvroSchema, then falls back to value.avro.schema; it is null when neither is
    // set.
    final String avroSchema = unified.getProperty("valueAvroSchema", unified.getProperty("value.avro.schema", null));
    // uses pulsar schema type when enabled
    if (settings.schemaType().toLowerCase(Locale.ROOT).contains("auto")) {
      mold = setPulsarGenericRecordAssembler(log, mold, settings.valueMolder(), "schema "+settings.schemaType());

    // incorporate value avro schema when specified
    } else {
      // Reached only for schema types without "auto". The "avro" match is case-sensitive, and
      // avroSchema may still be null when it is passed on.
      if (settings.contentTypeOverride() != null && settings.contentTypeOverride().contains("avro")) {
        mold = setSwimAvroAssembler(log, mold, "valueMolder", settings.valueMolder(), avroSchema);
      }
    }

    return mold;
  }

  /**
   * Returns a mold whose valueMolder is a Record headed by the valueAssembler attribute naming
   * GenericRecordAssembler. A non-Record assembler, null included, is replaced with an info log. A
   * Record with any other head is replaced with a warning that names replacee. A matching head
   * leaves the mold untouched.
   */
  Record setPulsarGenericRecordAssembler(Log log, Record settingsMold, Value assembler, String replacee) {
    final Attr graAttr = Attr.of("valueAssembler", "nstream.adapter.pulsar.GenericRecordAssembler");
    if (!(assembler instanceof Record)) {
      log.info("Inferred valueMolder as pulsar.GenericRecordAssembler");
      settingsMold = settingsMold.updatedSlot("valueMolder", Record.create(1).item(graAttr));
    }
    else if (!assembler.head().equals(graAttr)) {
      log.warn("Replaced valueMolder as GenericRecordAssembler from "+assembler.head()+" due to incompatibility with "+replacee);
      settingsMold = settingsMold.updatedSlot("valueMolder", Record.create(1).item(graAttr));
    }
    return settingsMold;
  }

}
