/*
 * Holds one immutable set of MQTT ingress settings: a consumer properties provision name, a
 * content type override, a value molder and a relay schema. Instances map to Recon through a Form
 * tagged "mqttIngressSettings", built on first use. moldFromProperties and translateJet go through
 * one shared MqttIngressJetTranslator. Unlike most sibling settings classes, it keeps no shared
 * default instance.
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

@Tag("mqttIngressSettings")
public class MqttIngressSettings implements AdapterSettings {

    /**
     * Its constructor calls form(), so the Form is usually built while this class initializes.
     */
    private static final MqttIngressJetTranslator JET_TRANSLATOR = new MqttIngressJetTranslator();

    final String consumerPropertiesProvisionName;
    final String contentTypeOverride;
    final Value valueMolder;
    final Value relaySchema;

    /**
     * All four fields become null.
     */
    public MqttIngressSettings() {
        this(null, null, null, null);
    }

    /**
     * Stores each argument as given, with no checks; the Value arguments are kept by reference.
     */
    public MqttIngressSettings(String consumerPropertiesProvisionName,
                               String contentTypeOverride,
                               Value valueMolder,
                               Value relaySchema) {
        this.consumerPropertiesProvisionName = consumerPropertiesProvisionName;
        this.contentTypeOverride = contentTypeOverride;
        this.valueMolder = valueMolder;
        this.relaySchema = relaySchema;
    }

    public String consumerPropertiesProvisionName() {
        return consumerPropertiesProvisionName;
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
     * Emits "MqttIngressSettings.of()" followed by one call per field, in declaration order; the
     * Output returned by the chain is the one handed back.
     */
    public <T> Output<T> debug(Output<T> output) {
        output = output.write("MqttIngressSettings").write('.').write("of").write('(').write(')')
                       .write('.').write("consumerPropertiesProvisionName").write('(').debug(this.consumerPropertiesProvisionName).write(')')
                       .write('.').write("contentTypeOverride").write('(').debug(this.contentTypeOverride).write(')')
                       .write('.').write("valueMolder").write('(').debug(this.valueMolder).write(')')
                       .write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
        return output;
    }

    @Override
    public String toString() {
        return Format.debug(this);
    }

    @Kind // lazily initialized in form()
    private static Form<MqttIngressSettings> form;

    /**
     * Builds the form on the first call and returns the cached instance after that.
     */
    public static Form<MqttIngressSettings> form() {
        if (form == null) {
            form = Form.forClass(MqttIngressSettings.class);
        }
        return form;
    }

    public static Record moldFromProperties(Log log, Properties p) {
        return JET_TRANSLATOR.moldFromProperties(log, p);
    }

    /**
     * Forwards p as unified, unlike the JMS and PubSub variants, which pass null.
     */
    public static MqttIngressSettings translateJet(Log log, MqttIngressSettings base, Properties p) {
        return JET_TRANSLATOR.translate(log, base, p);
    }
}
