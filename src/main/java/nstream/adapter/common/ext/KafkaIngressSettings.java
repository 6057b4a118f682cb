/*
 * Holds one immutable set of Kafka ingress settings: poll timeout, topics, an assignment schema,
 * key and value content type overrides, a consumer properties provision name, key and value
 * molders, and a relay schema. Instances map to Recon through a Form tagged
 * "kafkaIngressSettings", built on first use. Property-based work goes to a shared
 * KafkaIngressJetTranslator. That translator reads the content type overrides and molders to
 * decide whether keys and values get Avro assemblers.
 */
package nstream.adapter.common.ext;

import java.util.List;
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

@Tag("kafkaIngressSettings")
public class KafkaIngressSettings implements AdapterSettings {

    /**
     * DEFAULT is built before JET_TRANSLATOR, and the translator's constructor calls form(). That
     * call fills the form field declared further down. The field has no initializer, so
     * initialization order does not reset it; adding "= null" to it would discard the Form cached
     * here.
     */
    private static final KafkaIngressSettings DEFAULT = new KafkaIngressSettings();
    private static final KafkaIngressJetTranslator JET_TRANSLATOR = new KafkaIngressJetTranslator();

    /**
     * Milliseconds; the shorter constructors set this to 100.
     */
    final long pollTimeoutMillis;

    final List<String> topics;
    final Value assignmentSchema;

    /**
     * The translator checks these for the substring "avro" only when the matching
     * "<prefix>.deserializer" property does not contain "Avro".
     */
    final String keyContentTypeOverride;
    final String valueContentTypeOverride;

    final String consumerPropertiesProvisionName;

    final Value keyMolder; // assembler
    final Value valueMolder; // assembler
    final Value relaySchema;

    /**
     * Stores each argument as given; the topics list is kept by reference, and any reference field
     * may be null.
     */
    public KafkaIngressSettings(long pollTimeoutMillis,
                                List<String> topics,
                                Value assignmentSchema,

                                String keyContentTypeOverride,
                                String valueContentTypeOverride,

                                String consumerPropertiesProvisionName,
                                Value keyMolder,
                                Value valueMolder,
                                Value relaySchema) {
        this.pollTimeoutMillis = pollTimeoutMillis;
        this.topics = topics;
        this.assignmentSchema = assignmentSchema;
        this.keyContentTypeOverride = keyContentTypeOverride;
        this.valueContentTypeOverride = valueContentTypeOverride;

        this.consumerPropertiesProvisionName = consumerPropertiesProvisionName;
        this.keyMolder = keyMolder;
        this.valueMolder = valueMolder;
        this.relaySchema = relaySchema;
    }

    /**
     * Example: new KafkaIngressSettings(List.of("t"), k, v, r) gives a poll timeout of 100 and a
     * null assignment schema, null content type overrides and a null consumer properties provision
     * name.
     */
    public KafkaIngressSettings(List<String> topics,
                                Value keyMolder,
                                Value valueMolder,
                                Value relaySchema) {
        this(100L, topics, null, null, null, null, keyMolder, valueMolder, relaySchema);
    }

    /**
     * Gives a poll timeout of 100 and null for every reference field; DEFAULT holds exactly this.
     */
    public KafkaIngressSettings() {
        this(null, null, null, null);
    }

    public long pollTimeoutMillis() {
        return pollTimeoutMillis;
    }

    public List<String> topics() {
        return topics;
    }

    public Value assignmentSchema() {
        return assignmentSchema;
    }

    public String keyContentTypeOverride() {
        return keyContentTypeOverride;
    }

    public String valueContentTypeOverride() {
        return valueContentTypeOverride;
    }

    public String consumerPropertiesProvisionName() {
        return consumerPropertiesProvisionName;
    }

    public Value keyMolder() {
        return keyMolder;
    }

    public Value valueMolder() {
        return valueMolder;
    }

    public Value relaySchema() {
        return relaySchema;
    }

    /**
     * Labels the poll timeout as "pollTimeout" and the assignment schema as "partitionSchema", so
     * the debug text uses names other than the fields and property keys for those two.
     */
    public <T> Output<T> debug(Output<T> output) {
        output = output.write("KafkaIngressSettings").write('.').write("of").write('(').write(')')
                       .write('.').write("pollTimeout").write('(').debug(this.pollTimeoutMillis).write(')')
                       .write('.').write("topics").write('(').debug(this.topics).write(')')
                       .write('.').write("partitionSchema").write('(').debug(this.assignmentSchema).write(')')
                       .write('.').write("keyContentTypeOverride").write('(').debug(this.keyContentTypeOverride).write(')')
                       .write('.').write("valueContentTypeOverride").write('(').debug(this.valueContentTypeOverride).write(')')
                       .write('.').write("consumerPropertiesProvisionName").write('(').debug(this.consumerPropertiesProvisionName).write(')')
                       .write('.').write("keyMolder").write('(').debug(this.keyMolder).write(')')
                       .write('.').write("valueMolder").write('(').debug(this.valueMolder).write(')')
                       .write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
        return output;
    }

    @Override
    public String toString() {
        return Format.debug(this);
    }

    @Kind // lazily initialized in form()
    private static Form<KafkaIngressSettings> form;

    /**
     * Builds the form on the first call and caches it; this can first run from the translator's
     * constructor during class initialization.
     */
    public static Form<KafkaIngressSettings> form() {
        if (form == null) {
            form = Form.forClass(KafkaIngressSettings.class);
        }
        return form;
    }

    public static KafkaIngressSettings defaultSettings() {
        return DEFAULT;
    }

    public static Record moldFromProperties(Log log, Properties p) {
        return JET_TRANSLATOR.moldFromProperties(log, p);
    }

    /**
     * Forwards p as the unified properties, which negotiateOneAvro reads for deserializer and
     * schema settings.
     */
    public static KafkaIngressSettings translateJet(Log log, KafkaIngressSettings base, Properties p) {
        return JET_TRANSLATOR.translate(log, base, p);
    }

}
