/*
 * Holds one immutable set of Postgres LISTEN settings: a channel, a connection pool provision
 * name, a content type override and a relay schema. Instances map to Recon through a Form tagged
 * "postgresListenSettings", built on first use. Properties go through a shared
 * PostgresListenJetTranslator, but only moldFromProperties is offered here; there is no
 * translateJet.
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

@Tag("postgresListenSettings")
public class PostgresListenSettings implements AdapterSettings {

    /**
     * Created during class initialization; its constructor calls form(), so the Form is built
     * early.
     */
    private static final PostgresListenJetTranslator JET_TRANSLATOR = new PostgresListenJetTranslator();

    private final String channel;

    private final String connectionPoolProvisionName;

    private final String contentTypeOverride;
    private final Value relaySchema;

    /**
     * Stores each argument as given, with no checks; any field may be null.
     */
    public PostgresListenSettings(
            String channel,
            String connectionPoolProvisionName,
            String contentTypeOverride,
            Value relaySchema
    ) {
        this.channel = channel;
        this.connectionPoolProvisionName = connectionPoolProvisionName;
        this.contentTypeOverride = contentTypeOverride;
        this.relaySchema = relaySchema;
    }

    /**
     * Every field is null, including the channel, so this default does not name a channel.
     */
    public PostgresListenSettings() {
        this(null, null, null, null);
    }

    public String channel() {
        return channel;
    }

    public String connectionPoolProvisionName() {
        return connectionPoolProvisionName;
    }

    public String contentTypeOverride() {
        return contentTypeOverride;
    }

    public Value relaySchema() {
        return relaySchema;
    }

    /**
     * Emits "PostgresListenSettings.of()" followed by one call per field, in declaration order.
     */
    public <T> Output<T> debug(Output<T> output) {
        output = output.write("PostgresListenSettings").write('.').write("of").write('(').write(')')
                       .write('.').write("channel").write('(').debug(this.channel).write(')')
                       .write('.').write("connectionPoolProvisionName").write('(').debug(this.connectionPoolProvisionName).write(')')
                       .write('.').write("contentTypeOverride").write('(').debug(this.contentTypeOverride).write(')')
                       .write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
        return output;
    }

    @Override
    public String toString() {
        return Format.debug(this);
    }


    @Kind // lazily initialized in form()
    private static Form<PostgresListenSettings> form;

    /**
     * The shared default returned by defaultSettings; every field is null.
     */
    private static final PostgresListenSettings DEFAULT = new PostgresListenSettings();

    /**
     * Builds the form on the first call and returns the cached instance after that.
     */
    public static Form<PostgresListenSettings> form() {
        if (form == null) {
            form = Form.forClass(PostgresListenSettings.class);
        }
        return form;
    }

    public static PostgresListenSettings defaultSettings() {
        return DEFAULT;
    }

    /**
     * Returns a Record built from the properties; turning it into settings is left to the caller.
     */
    public static Record moldFromProperties(Log log, Properties p) {
        return JET_TRANSLATOR.moldFromProperties(log, p);
    }


}
