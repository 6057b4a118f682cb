/*
 * Holds one immutable set of JMS ingress settings: a connection provision name, a direct
 * destination, a JNDI provision name and JNDI destination, a content type override, an Avro schema
 * string, and two Recon values for the value molder and the relay schema. Instances map to and
 * from Recon through a reflective Form tagged "jmsIngressSettings", which is built on the first
 * call to form() and reused after that. The static helpers pass property-based work to one shared
 * translator, so every caller uses the same instance.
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

@Tag("jmsIngressSettings")
public class JmsIngressSettings implements AdapterSettings {

    /**
     * A single translator instance backs both moldFromProperties and translateJet, and it is
     * created during class initialization.
     */
    private static final JmsIngressJetTranslator JET_TRANSLATOR = new JmsIngressJetTranslator();

    private final String connectionProvisionName;
    private final String destination;
    private final String jndiProvisionName;
    private final String jndiDestination;

    private final String contentTypeOverride;

    private final String avroSchema;
    private final Value valueMolder;

    private final Value relaySchema;

    /**
     * Stores each argument as given, with no null checks, so any field may be null; the two Value
     * arguments are kept by reference.
     */
    public JmsIngressSettings(String connectionProvisionName,
                              String destination,
                              String jndiProvisionName,
                              String jndiDestination,
                              String contentTypeOverride,
                              String avroSchema,
                              Value valueMolder,
                              Value relaySchema) {
        this.connectionProvisionName = connectionProvisionName;
        this.destination = destination;
        this.jndiProvisionName = jndiProvisionName;
        this.jndiDestination = jndiDestination;
        this.contentTypeOverride = contentTypeOverride;
        this.avroSchema = avroSchema;
        this.valueMolder = valueMolder;
        this.relaySchema = relaySchema;
    }

    /**
     * Only the connection provision name is set, to "jmsConnectionProvision"; every other field is
     * null.
     */
    public JmsIngressSettings() {
        this("jmsConnectionProvision", null, null, null, null, null, null, null);
    }

    public String connectionProvisionName() {
        return connectionProvisionName;
    }

    public String destination() {
        return destination;
    }

    public String jndiProvisionName() {
        return jndiProvisionName;
    }

    public String jndiDestination() {
        return jndiDestination;
    }

    public String contentTypeOverride() {
        return contentTypeOverride;
    }

    public String avroSchema() {
        return avroSchema;
    }

    public Value valueMolder() {
        return valueMolder;
    }

    public Value relaySchema() {
        return relaySchema;
    }

    /**
     * Writes a builder-style expression: "JmsIngressSettings.of()" followed by one ".name(value)"
     * call per field, in declaration order, with each value rendered by Output.debug. Each write
     * may return a new Output, so the result of the whole chain is reassigned and returned rather
     * than the original argument.
     */
    public <T> Output<T> debug(Output<T> output) {
        output = output.write("JmsIngressSettings").write('.').write("of").write('(').write(')')
                       .write('.').write("connectionProvisionName").write('(').debug(this.connectionProvisionName).write(')')
                       .write('.').write("destination").write('(').debug(this.destination).write(')')
                       .write('.').write("jndiProvisionName").write('(').debug(this.jndiProvisionName).write(')')
                       .write('.').write("jndiDestination").write('(').debug(this.jndiDestination).write(')')
                       .write('.').write("contentTypeOverride").write('(').debug(this.contentTypeOverride).write(')')
                       .write('.').write("avroSchema").write('(').debug(this.avroSchema).write(')')
                       .write('.').write("valueMolder").write('(').debug(this.valueMolder).write(')')
                       .write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
        return output;
    }

    @Override
    public String toString() {
        return Format.debug(this);
    }

    @Kind // lazily initialized in form()
    private static Form<JmsIngressSettings> form;

    /**
     * Built by the no-argument constructor, so the shared default has only the connection
     * provision name set.
     */
    private static final JmsIngressSettings DEFAULT = new JmsIngressSettings();

    /**
     * The first call builds the form reflectively from the class and caches it in the static
     * field; later calls return that same Form.
     */
    public static Form<JmsIngressSettings> form() {
        if (form == null) {
            form = Form.forClass(JmsIngressSettings.class);
        }
        return form;
    }

    public static JmsIngressSettings defaultSettings() {
        return DEFAULT;
    }

    /**
     * The result is a Record produced from the properties, not a settings object; callers must
     * convert it themselves.
     */
    public static Record moldFromProperties(Log log, Properties p) {
        return JET_TRANSLATOR.moldFromProperties(log, p);
    }

    /**
     * Passes null for the unified properties argument, whereas the Kafka and MQTT variants forward
     * the caller's Properties.
     */
    public static JmsIngressSettings translateJet(Log log, JmsIngressSettings base) {
        return JET_TRANSLATOR.translate(log, base, null);
    }

}
