/*
 * Holds, in final fields, a polling fetch configuration: a first delay, an interval, a poll
 * timeout, a connection pool provision name, a query, and molder and relay schemas. It maps to
 * records tagged jdbcIngressSettings through a form built on first use, and debug prints it as a
 * chained builder-style expression.
 */
package nstream.adapter.common.ext;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;

@Tag("jdbcIngressSettings")
public class JdbcIngressSettings implements AdapterSettings {

  private final long firstFetchDelayMillis;
  private final long fetchIntervalMillis;
  private final int pollTimeoutMillis;
  private final String connectionPoolProvisionName;
  private final String query;
  private final Value molderSchema;
  private final Value relaySchema;

  public JdbcIngressSettings(long firstFetchDelayMillis,
                             long fetchIntervalMillis,
                             int pollTimeoutMillis,
                             String connectionPoolProvisionName,
                             String query,
                             Value molderSchema,
                             Value relaySchema) {
    this.firstFetchDelayMillis = firstFetchDelayMillis;
    this.fetchIntervalMillis = fetchIntervalMillis;
    this.pollTimeoutMillis = pollTimeoutMillis;
    this.connectionPoolProvisionName = connectionPoolProvisionName;
    this.query = query;
    this.molderSchema = molderSchema;
    this.relaySchema = relaySchema;
  }

  /**
   * Defaults: the first fetch comes after 2000 ms and then every 120000 ms, with a 60000 ms poll
   * timeout. The pool name, query and both schemas stay null.
   */
  public JdbcIngressSettings() {
    this(2000L, 120000L, 60000, null, null, null, null);
  }

  public long firstFetchDelayMillis() {
    return firstFetchDelayMillis;
  }

  public long fetchIntervalMillis() {
    return fetchIntervalMillis;
  }

  public int pollTimeoutMillis() {
    return pollTimeoutMillis;
  }

  public String connectionPoolProvisionName() {
    return connectionPoolProvisionName;
  }

  public String query() {
    return query;
  }

  public Value molderSchema() {
    return molderSchema;
  }

  public Value relaySchema() {
    return relaySchema;
  }

  public <T> Output<T> debug(Output<T> output) {
    // molderSchema is printed as molderDef, and the millisecond fields drop the Millis suffix,
    // while relaySchema keeps its own name.
    output = output.write("JdbcIngressSettings").write('.').write("of").write('(').write(')').write('.').write("firstFetchDelay").write('(').debug(this.firstFetchDelayMillis).write(')').write('.').write("fetchInterval").write('(').debug(this.fetchIntervalMillis).write(')').write('.').write("pollTimeout").write('(').debug(this.pollTimeoutMillis).write(')').write('.').write("connectionPoolProvisionName").write('(').debug(this.connectionPoolProvisionName).write(')').write('.').write("query").write('(').debug(this.query).write(')').write('.').write("molderDef").write('(').debug(this.molderSchema).write(')').write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  /**
   * Filled on the first call to form, from this class and its jdbcIngressSettings tag.
   */
  @Kind
  private static Form<JdbcIngressSettings> FORM;

  public static Form<JdbcIngressSettings> form() {
    if (FORM == null) {
      FORM = Form.forClass(JdbcIngressSettings.class);
    }
    return FORM;
  }
}
