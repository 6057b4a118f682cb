/*
 * Immutable holder of Pulsar ingress configuration: two provision names, a schema type, content
 * encoding and type overrides, and Recon values for the value molder and relay schema. Static
 * helpers expose a lazily built Form and a shared default instance. They also expose the
 * translator's moldFromProperties and translate, so properties can be turned into a mold or
 * applied over a base instance.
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

@Tag("pulsarIngressSettings")
public class PulsarIngressSettings implements AdapterSettings {

  /**
   * Initialised before DEFAULT and before any other use of form(). Its constructor calls form(),
   * so the Form is built during class initialisation, and that value is kept because the form
   * field has no initializer.
   */
  private static final PulsarIngressJetTranslator JET_TRANSLATOR = new PulsarIngressJetTranslator();

  private final String clientProvisionName;
  private final String consumerPropertiesProvisionName;
  private final String schemaType;
  private final String contentEncodingOverride;
  private final String contentTypeOverride;
  private final Value valueMolder;
  private final Value relaySchema;

  public PulsarIngressSettings(String clientProvisionName,
                               String consumerPropertiesProvisionName,
                               String schemaType,
                               String contentEncodingOverride,
                               String contentTypeOverride,
                               Value valueMolder,
                               Value relaySchema) {
    this.clientProvisionName = clientProvisionName;
    this.consumerPropertiesProvisionName = consumerPropertiesProvisionName;
    this.schemaType = schemaType;
    this.contentEncodingOverride = contentEncodingOverride;
    this.contentTypeOverride = contentTypeOverride;
    this.valueMolder = valueMolder;
    this.relaySchema = relaySchema;
  }

  /**
   * Defaults the schema type to "bytearray", which negotiateAvro does not treat as auto. The
   * encoding and type overrides, valueMolder and relaySchema stay null.
   */
  public PulsarIngressSettings() {
    this("pulsarClientProvision", "consumerConfProvision", "bytearray", null, null, null, null);
  }

  public String clientProvisionName() {
    return clientProvisionName;
  }

  public String consumerPropertiesProvisionName() {
    return consumerPropertiesProvisionName;
  }

  public String schemaType() {
    return schemaType;
  }

  public String contentEncodingOverride() {
    return contentEncodingOverride;
  }

  public String contentTypeOverride() {
    return contentTypeOverride;
  }

  public Value valueMolder() {
    return valueMolder;
  }

  public Value relaySchema() {
    return relaySchema;
  }

  /**
   * Writes a builder-style expression such as PulsarIngressSettings.of().clientProvisionName(...),
   * with one call per field in declaration order, null fields included.
   */
  public <T> Output<T> debug(Output<T> output) {
    output = output.write("PulsarIngressSettings").write('.').write("of").write('(').write(')')
        .write('.').write("clientProvisionName").write('(').debug(this.clientProvisionName).write(')')
        .write('.').write("consumerPropertiesProvisionName").write('(').debug(this.consumerPropertiesProvisionName).write(')')
        .write('.').write("schemaType").write('(').debug(this.schemaType).write(')')
        .write('.').write("contentEncodingOverride").write('(').debug(this.contentEncodingOverride).write(')')
        .write('.').write("contentTypeOverride").write('(').debug(this.contentTypeOverride).write(')')
        .write('.').write("valueMolder").write('(').debug(this.valueMolder).write(')')
        .write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  @Kind
  private static Form<PulsarIngressSettings> form;

  private static final PulsarIngressSettings DEFAULT = new PulsarIngressSettings();

  /**
   * Built on the first call and cached in the static field, so later calls return the same Form.
   */
  public static Form<PulsarIngressSettings> form() {
    if (form == null) {
      form = Form.forClass(PulsarIngressSettings.class);
    }
    return form;
  }

  /**
   * Returns the single instance created at class initialisation by the no-argument constructor.
   */
  public static PulsarIngressSettings defaultSettings() {
    return DEFAULT;
  }

  public static Record moldFromProperties(Log log, Properties p) {
    return JET_TRANSLATOR.moldFromProperties(log, p);
  }

  /**
   * Delegates to the shared translator, which passes this class's form along with base and the
   * properties.
   */
  public static PulsarIngressSettings translateJet(Log log, PulsarIngressSettings base, Properties p) {
    return JET_TRANSLATOR.translate(log, base, p);
  }

}
