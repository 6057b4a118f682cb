/*
 * Maps PubSub ingress settings between flat Properties and a Record mold through the shared
 * JetTranslator base. ENTRIES says which property keys are read and as what Entry kind, and
 * translate applies the result over the given settings using this settings class's form. Schema
 * negotiation leaves the mold as it is.
 */
package nstream.adapter.common.ext;

import java.util.Map;
import java.util.Properties;

import swim.structure.Record;
import swim.util.Log;

class PubSubJetTranslator extends JetTranslator<PubSubIngressSettings> {

  /**
   * Six keys: valueMolder and relaySchema are RECON entries, and the other four are STRING.
   */
  private static final Map<String, Entry> ENTRIES = Map.of(
      "subscriberProvisionName", Entry.STRING,
      "contentTypeOverride", Entry.STRING,
      "contentEncodingOverride", Entry.STRING,
      "valueMolder", Entry.RECON,
      "relaySchema", Entry.RECON,
      "protoFilePath", Entry.STRING
  );

  PubSubJetTranslator() {
    super(PubSubIngressSettings.form().tag());
  }

  @Override
  public Record moldFromProperties(Log log, Properties p) {
    return super.moldFromProperties(log, p, ENTRIES);
  }

  @Override
  public PubSubIngressSettings translate(Log log, PubSubIngressSettings settings, Properties empty) {
    return super.translate(log, settings, PubSubIngressSettings.form(), empty);
  }

  /**
   * Returns the mold unchanged, so for this adapter no assembler is inferred or replaced, whatever
   * the properties hold.
   */
  @Override
  protected Record negotiateSchemas(Log log, PubSubIngressSettings settings, Record mold, Properties empty) {
    return mold;
  }

}
