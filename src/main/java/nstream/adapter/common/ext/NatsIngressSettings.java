/*
 * Holds one immutable set of NATS ingress settings: a connection provision name, a subject name, a
 * stream name, a content type override and a relay schema. Instances map to Recon through a Form
 * tagged "natsIngressSettings", built on first use. This type has no translator and no
 * Properties-based helpers. Its first three accessors use a get prefix, unlike the last two.
 */
package nstream.adapter.common.ext;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;

@Tag("natsIngressSettings")
public class NatsIngressSettings implements AdapterSettings {

    /**
     * Shared default from the no-argument constructor. Its constructor does not call form(), so
     * creating it does not build the Form.
     */
    private static final NatsIngressSettings DEFAULT = new NatsIngressSettings();

    private final String connectionProvisionName;
    private final String natsIngressSubjectName;
    private final String natsIngressStreamName;

    private final String contentTypeOverride;
    private final Value relaySchema;


    @Kind
    // Lazily initialized in form()
    private static Form<NatsIngressSettings> form;

    /**
     * Stores each argument as given, with no null checks.
     */
    public NatsIngressSettings(
            String connectionProvisionName,
            String natsIngressSubjectName,
            String natsIngressStreamName,
            String contentTypeOverride,
            Value relaySchema
    ) {

        this.connectionProvisionName = connectionProvisionName;
        this.natsIngressSubjectName = natsIngressSubjectName;
        this.natsIngressStreamName = natsIngressStreamName;
        this.contentTypeOverride = contentTypeOverride;
        this.relaySchema = relaySchema;
    }

    /**
     * Fills the names with the placeholders "natsConnectionProvision", "UndefinedSubject" and
     * "UndefinedStream" rather than null; the content type override and relay schema stay null.
     */
    public NatsIngressSettings() {
        this("natsConnectionProvision", "UndefinedSubject", "UndefinedStream", null, null);
    }

    /**
     * Builds the form on the first call and caches it.
     */
    public static Form<NatsIngressSettings> form() {
        if (form == null) {
            form = Form.forClass(NatsIngressSettings.class);
        }
        return form;
    }

    public static NatsIngressSettings defaultSettings() {
        return DEFAULT;
    }

    public String getConnectionProvisionName() {
        return connectionProvisionName;
    }

    public String getNatsIngressSubjectName() {
        return natsIngressSubjectName;
    }

    public String getNatsIngressStreamName() {
        return natsIngressStreamName;
    }

    public String contentTypeOverride() {
        return contentTypeOverride;
    }

    public Value relaySchema() {
        return relaySchema;
    }

    /**
     * Writes the stream name before the subject name, which is the reverse of the constructor's
     * parameter order; anything that parses this text must follow the order written here.
     */
    public <T> Output<T> debug(Output<T> output) {
        output = output.write("NatsIngressSettings").write('.').write("of").write('(').write(')')
                .write('.').write("connectionProvisionName").write('(').debug(this.connectionProvisionName).write(')')
                .write('.').write("natsIngressStreamName").write('(').debug(this.natsIngressStreamName).write(')')
                .write('.').write("natsIngressSubjectName").write('(').debug(this.natsIngressSubjectName).write(')')
                .write('.').write("contentTypeOverride").write('(').debug(this.contentTypeOverride).write(')')
                .write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
        return output;
    }

    @Override
    public String toString() {
        return Format.debug(this);
    }


}
