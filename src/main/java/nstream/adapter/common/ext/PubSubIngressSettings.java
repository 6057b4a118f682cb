/*
 * Holds one immutable set of Pub/Sub ingress settings: a subscriber provision name, content type
 * and content encoding overrides, a value molder, a relay schema and a protobuf file path.
 * Instances map to Recon through a Form tagged "pubsubIngressSettings", built on first use.
 * moldFromProperties and translateJet go through one shared PubSubJetTranslator. translateJet
 * supplies no unified properties.
 */
package nstream.adapter.common.ext;

import java.util.Properties;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Record;
import swim.structure.Tag;
import swim.structure.Value;
import swim.util.Log;

@Tag("pubsubIngressSettings")
public class PubSubIngressSettings implements AdapterSettings {

  /**
   * Created during class initialization and shared by both static helpers.
   */
  private static final PubSubJetTranslator JET_TRANSLATOR = new PubSubJetTranslator();

  private final String subscriberProvisionName;

  private final String contentTypeOverride;
  private final String contentEncodingOverride;

  private final Value valueMolder; // assembler

  private final Value relaySchema;

  private final String protoFilePath;

  /**
   * The parameter order differs from the field declaration order: protoFilePath comes last, after
   * relaySchema. Values are stored as given, with no checks.
   */
  public PubSubIngressSettings(
      String subscriberProvisionName,
      String contentTypeOverride,
      String contentEncodingOverride,
      Value valueMolder,
      Value relaySchema,
      String protoFilePath) {
    this.subscriberProvisionName = subscriberProvisionName;
    this.contentTypeOverride = contentTypeOverride;
    this.contentEncodingOverride = contentEncodingOverride;
    this.valueMolder = valueMolder;
    this.relaySchema = relaySchema;
    this.protoFilePath = protoFilePath;
  }

  /**
   * Only the subscriber provision name is set, to "subscriberProvision"; every other field is
   * null.
   */
  public PubSubIngressSettings() {
    this(
        /** subscriberProvisionName */
        "subscriberProvision",
        /** contentTypeOverride */
        null,
        /** contentEncodingOverride */
        null,
        /** valueMolder */
        null,
        /** relaySchema */
        null,
        /** protoFilePath */
        null);
  }

  /**
   * Two accessors use a get prefix and the rest do not; callers must use the names as written.
   */
  public String getSubscriberProvisionName() {
    return subscriberProvisionName;
  }

  public String getProtoFilePath() {
    return protoFilePath;
  }

  public String contentTypeOverride() {
    return contentTypeOverride;
  }

  public String contentEncodingOverride() {
    return contentEncodingOverride;
  }

  public Value valueMolder() {
    return valueMolder;
  }

  public Value relaySchema() {
    return relaySchema;
  }

  /**
   * Emits "PubSubIngressSettings.of()" followed by one ".name(value)" call per field.
   * protoFilePath comes last, which matches the constructor order rather than the field order.
   */
  public <T> Output<T> debug(Output<T> output) {
    output =
        output
            .write("PubSubIngressSettings")
            .write('.')
            .write("of")
            .write('(')
            .write(')')
            .write('.')
            .write("subscriberProvisionName")
            .write('(')
            .debug(this.subscriberProvisionName)
            .write(')')
            .write('.')
            .write("contentTypeOverride")
            .write('(')
            .debug(this.contentTypeOverride)
            .write(')')
            .write('.')
            .write("contentEncodingOverride")
            .write('(')
            .debug(this.contentEncodingOverride)
            .write(')')
            .write('.')
            .write("valueMolder")
            .write('(')
            .debug(this.valueMolder)
            .write(')')
            .write('.')
            .write("relaySchema")
            .write('(')
            .debug(this.relaySchema)
            .write(')')
            .write('.')
            .write("protoFilePath")
            .write('(')
            .debug(this.protoFilePath)
            .write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  @Kind // lazily initialized in form()
  private static Form<PubSubIngressSettings> form;

  /**
   * The shared default from the no-argument constructor, with only the subscriber provision name
   * set.
   */
  private static final PubSubIngressSettings DEFAULT = new PubSubIngressSettings();

  /**
   * Builds the form on the first call and caches it in the static field.
   */
  public static Form<PubSubIngressSettings> form() {
    if (form == null) {
      form = Form.forClass(PubSubIngressSettings.class);
    }
    return form;
  }

  public static PubSubIngressSettings defaultSettings() {
    return DEFAULT;
  }

  /**
   * Returns the Record the translator molds from p; it is not a settings object.
   */
  public static Record moldFromProperties(Log log, Properties p) {
    return JET_TRANSLATOR.moldFromProperties(log, p);
  }

  /**
   * Passes null for the unified properties, so only base and whatever the translator supplies on
   * its own feed the result.
   */
  public static PubSubIngressSettings translateJet(Log log, PubSubIngressSettings base) {
    return JET_TRANSLATOR.translate(log, base, null);
  }
}
