/*
 * Translates JmsIngressSettings. It builds their mold from the six properties named in ENTRIES
 * and, during translation, installs a SwimAvroAssembler as valueMolder when the content type
 * override mentions avro.
 */
package nstream.adapter.common.ext;

import java.util.Map;
import java.util.Properties;

import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

class JmsIngressJetTranslator extends JetTranslator<JmsIngressSettings> {

  /**
   * Map.of fixes no iteration order, so the order of slots in a mold built from properties is
   * unspecified.
   */
  private static final Map<String, Entry> ENTRIES = Map.of(
      "connectionProvisionName", Entry.STRING,
      "destination", Entry.STRING,
      "contentTypeOverride", Entry.STRING,
      "avroSchema", Entry.STRING,
      "valueMolder", Entry.RECON,
      "relaySchema", Entry.RECON);
  JmsIngressJetTranslator() {
    super(JmsIngressSettings.form().tag());
  }

  @Override
  public Record moldFromProperties(Log log, Properties p) {
    return moldFromProperties(log, p, ENTRIES);
  }

  @Override
  public JmsIngressSettings translate(Log log,
                                         JmsIngressSettings input,
                                         Properties unknown) {
    return translate(log, input, JmsIngressSettings.form(), unknown);
  }

  @Override
  protected Record negotiateSchemas(Log log,
                                         JmsIngressSettings settings,
                                         Record settingsMold,
                                         Properties unknown) {
    return negotiateAvro(log, settingsMold, settings.contentTypeOverride(), settings.avroSchema(), settings.valueMolder());
  }

  Record negotiateAvro(Log log,
                               Record settingsMold,
                               String contentType,
                               String avroSchema,
                               Value assembler)  {
    // A null override, or one without avro in it, leaves the mold unchanged. For example,
    // application/avro with no valueMolder record gets valueMolder set to the SwimAvroAssembler
    // record carrying avroSchema.
    if (contentType == null || !contentType.contains("avro")) return settingsMold;
    return setSwimAvroAssembler(log, settingsMold, "valueMolder", assembler, avroSchema);
  }


}
