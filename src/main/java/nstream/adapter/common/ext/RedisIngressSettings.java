/*
 * Immutable holder of Redis ingress configuration: fetch timing in milliseconds, a pool provision
 * name, key, type and match fields, stream-reading fields (streams, groupName, consumer, block,
 * count) and a Recon relay schema. Defaults come from the no-argument constructor and are shared
 * through defaultSettings. moldFromProperties delegates to the static translator, whose ENTRIES
 * decide which property keys are read.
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

@Tag("redisIngressSettings")
public class RedisIngressSettings implements AdapterSettings {

  /**
   * Built before DEFAULT. Its constructor calls form(), so the Form is created during class
   * initialisation and kept, because the form field has no initializer.
   */
  private static final RedisIngressJetTranslator JET_TRANSLATOR = new RedisIngressJetTranslator();

  /**
   * Delay before the first fetch, in milliseconds; it defaults to 2000, which is 2 seconds.
   */
  private final long firstFetchDelayMillis;
  /**
   * Gap between fetches, in milliseconds; the default of 120000 is 2 minutes.
   */
  private final long fetchIntervalMillis;
  private final String poolProvisionName;
  private final String key;
  private final String type;
  private final String match;
  private final String streams;
  private final String groupName;
  private final String consumer;
  /**
   * Boxed so that null can stand for unset; block defaults to 0 while count defaults to null.
   */
  private final Integer block;
  private final Integer count;
  private final Value relaySchema;

  public RedisIngressSettings(long firstFetchDelayMillis,
                              long fetchIntervalMillis,
                              String poolProvisionName,
                              String key,
                              String type,
                              String match,
                              String streams,
                              String groupName,
                              String consumer,
                              Integer block,
                              Integer count,
                              Value relaySchema) {
    this.firstFetchDelayMillis = firstFetchDelayMillis;
    this.fetchIntervalMillis = fetchIntervalMillis;
    this.poolProvisionName = poolProvisionName;
    this.key = key;
    this.type = type;
    this.match = match;
    this.streams = streams;
    this.groupName = groupName;
    this.consumer = consumer;
    this.block = block;
    this.count = count;
    this.relaySchema = relaySchema;
  }

  /**
   * Positional defaults: a 2000 ms first delay, a 120000 ms interval, block set to 0, and null for
   * every other field, poolProvisionName included.
   */
  public RedisIngressSettings() {
    this(2000L, 120000L, null, null, null, null,null,
        null, null, 0, null, null);
  }

  public long firstFetchDelayMillis() {
    return firstFetchDelayMillis;
  }

  public long fetchIntervalMillis() {
    return fetchIntervalMillis;
  }

  public String poolProvisionName() {
    return poolProvisionName;
  }

  public String key() {
    return key;
  }

  public String type() {
    return type;
  }

  public String match() {
    return match;
  }

  public String streams() {
    return streams;
  }

  public String groupName() {
    return groupName;
  }

  public String consumer() {
    return consumer;
  }

  public Integer block() {
    return block;
  }

  public Integer count() {
    return count;
  }

  public Value relaySchema() {
    return relaySchema;
  }

  /**
   * Labels the two timing fields firstFetchDelay and fetchInterval, without the Millis suffix,
   * then writes the remaining fields in declaration order inside a RedisIngressSettings.of()
   * chain.
   */
  public <T> Output<T> debug(Output<T> output) {
    output = output.write("RedisIngressSettings").write('.').write("of").write('(').write(')')
        .write('.').write("firstFetchDelay").write('(').debug(this.firstFetchDelayMillis).write(')')
        .write('.').write("fetchInterval").write('(').debug(this.fetchIntervalMillis).write(')')
        .write('.').write("poolProvisionName").write('(').debug(this.poolProvisionName).write(')')
        .write('.').write("key").write('(').debug(this.key).write(')')
        .write('.').write("type").write('(').debug(this.type).write(')')
        .write('.').write("match").write('(').debug(this.match).write(')')
        .write('.').write("streams").write('(').debug(this.streams).write(')')
        .write('.').write("groupName").write('(').debug(this.groupName).write(')')
        .write('.').write("consumer").write('(').debug(this.consumer).write(')')
        .write('.').write("block").write('(').debug(this.block).write(')')
        .write('.').write("count").write('(').debug(this.count).write(')')
        .write('.').write("relaySchema").write('(').debug(this.relaySchema).write(')');
    return output;
  }

  @Override
  public String toString() {
    return Format.debug(this);
  }

  @Kind
  private static Form<RedisIngressSettings> form;

  private static final RedisIngressSettings DEFAULT = new RedisIngressSettings();

  /**
   * Lazily created on the first call and cached; the translator's constructor triggers this while
   * the class initialises.
   */
  public static Form<RedisIngressSettings> form() {
    if (form == null) {
      form = Form.forClass(RedisIngressSettings.class);
    }
    return form;
  }

  public static RedisIngressSettings defaultSettings() {
    return DEFAULT;
  }

  /**
   * Delegates to the shared translator with its ENTRIES table, which names no timing, key, type or
   * match property.
   */
  public static Record moldFromProperties(Log log, Properties p) {
    return JET_TRANSLATOR.moldFromProperties(log, p);
  }

}
