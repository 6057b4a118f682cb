/*
 * Immutable holder of RabbitMq ingress configuration: connection and consumer-properties provision
 * names, optional content encoding and type overrides, and Recon values for the value molder and
 * relay schema. The no-argument constructor fills in defaults, and debug writes a builder-style
 * description. form() lazily creates the structure Form for the class.
 */
package nstream.adapter.common.ext;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;

@Tag("rabbitMqIngressSettings")
public class RabbitMqIngressSettings implements AdapterSettings {

  /**
   * Provision name looked up for the connection; it defaults to "rabbitMqConnection".
   */
  private final String connectionProvisionName;
  private final String consumerPropertiesProvisionName;
  private final String contentEncodingOverride;
  private final String contentTypeOverride;
  private final Value valueMolder;
  private final Value relaySchema;

  /**
   * Stores each argument as given with no null checks, so a null passed here comes back from the
   * matching accessor.
   */
  public RabbitMqIngressSettings(String connectionProvisionName,
                                 String consumerPropertiesProvisionName,
                                 String contentEncodingOverride,
                                 String contentTypeOverride,
                                 Value valueMolder,
                                 Value relaySchema) {
    this.connectionProvisionName = connectionProvisionName;
    this.consumerPropertiesProvisionName = consumerPropertiesProvisionName;
    this.contentEncodingOverride = contentEncodingOverride;
    this.contentTypeOverride = contentTypeOverride;
    this.valueMolder = valueMolder;
    this.relaySchema = relaySchema;
  }

  /**
   * Only the two provision names get defaults; the overrides, valueMolder and relaySchema stay
   * null.
   */
  public RabbitMqIngressSettings() {
    this("rabbitMqConnection", "consumerProperties", null, null, null, null);
  }

  public String connectionProvisionName() {
    return connectionProvisionName;
  }

  public String consumerPropertiesProvisionName() {
    return consumerPropertiesProvisionName;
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
   * Emits RabbitMqIngressSettings.of() followed by one call per field in declaration order, for
   * example .connectionProvisionName("rabbitMqConnection") for the defaults.
   */
  public <T> Output<T> debug(Output<T> output) {
    output = output.write("RabbitMqIngressSettings").write('.').write("of").write('(').write(')')
        .write('.').write("connectionProvisionName").write('(').debug(this.connectionProvisionName).write(')')
        .write('.').write("consumerPropertiesProvisionName").write('(').debug(this.consumerPropertiesProvisionName).write(')')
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
  private static Form<RabbitMqIngressSettings> form;

  /**
   * Created at class initialisation from the no-argument constructor and shared by every caller of
   * defaultSettings.
   */
  private static final RabbitMqIngressSettings DEFAULT = new RabbitMqIngressSettings();

  /**
   * Created on the first call and cached, so repeated calls return the same Form.
   */
  public static Form<RabbitMqIngressSettings> form() {
    if (form == null) {
      form = Form.forClass(RabbitMqIngressSettings.class);
    }
    return form;
  }

  public static RabbitMqIngressSettings defaultSettings() {
    return DEFAULT;
  }

}
