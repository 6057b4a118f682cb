/*
 * Holds, in final fields, a polling fetch configuration: a first delay, an interval, a poll
 * timeout, a connection provision name, a query, and molder and relay schemas. Instances come from
 * the constructors or from the form, which maps a record tagged druidIngressSettings. debug prints
 * an instance as a chained builder-style expression.
 */
package nstream.adapter.common.ext;

import nstream.adapter.common.AdapterSettings;

import swim.codec.Format;
import swim.codec.Output;
import swim.structure.Form;
import swim.structure.Kind;
import swim.structure.Tag;
import swim.structure.Value;

@Tag("druidIngressSettings")
public class DruidIngressSettings implements AdapterSettings {

  private final long firstFetchDelayMillis;
  private final long fetchIntervalMillis;
  private final int pollTimeoutMillis;
  private final String connectionProvisionName;
  private final String query;
  private final Value molderSchema;
  private final Value relaySchema;

  public DruidIngressSettings(long firstFetchDelayMillis,
                              long fetchIntervalMillis,
                              int pollTimeoutMillis,
                              String connectionProvisionName,
                              String query,
                              Value molderSchema,
                              Value relaySchema) {
    this.firstFetchDelayMillis = firstFetchDelayMillis;
    this.fetchIntervalMillis = fetchIntervalMillis;
    this.pollTimeoutMillis = pollTimeoutMillis;
    this.connectionProvisionName = connectionProvisionName;
    this.query = query;
    this.molderSchema = molderSchema;
    this.relaySchema = relaySchema;
  }

  /**
   * Defaults: the first fetch comes after 2000 ms and then every 120000 ms, with a 60000 ms poll
   * timeout. The connection name, query and both schemas stay null.
   */
  public DruidIngressSettings() {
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

  public String connectionProvisionName() {
    return connectionProvisionName;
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
    // Some labels differ from the accessors: molderSchema is printed as molderDef, relaySchema as
    // relayDef, and the millisecond fields drop the Millis suffix.
    output = output.write("DruidIngressSettings").write('.').write("of").write('(').write(')').write('.').write("firstFetchDelay").write('(').debug(this.firstFetchDelayMillis).write(')').write('.').write("fetchInterval").write('(').debug(this.fetchIntervalMillis).write(')').write('.').write("pollTimeout").write('(').debug(this.pollTimeoutMillis).write(')').write('.').write("connectionProvisionName").write('(').debug(this.connectionProvisionName).write(')').write('.').write("query").write('(').debug(this.query).write(')').write('.').write("molderDef").write('(').debug(this.molderSchema).write(')').write('.').write("relayDef").write('(').debug(this.relaySchema).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  /**
   * Filled on the first call to form rather than at class load; Form.forClass derives the mapping
   * from this class and its druidIngressSettings tag.
   */
  @Kind
  private static Form<DruidIngressSettings> FORM;

  public static Form<DruidIngressSettings> form() {
    if (FORM == null) {
      FORM = Form.forClass(DruidIngressSettings.class);
    }
    return FORM;
  }

}
