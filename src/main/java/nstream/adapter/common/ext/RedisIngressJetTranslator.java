/*
 * Maps Redis ingress properties into a mold through the JetTranslator base. It reads pool, stream,
 * group, consumer and relay schema keys, with block and count declared as LONG entries. translate
 * applies the result using the form of RedisIngressSettings. Schema negotiation is not supported
 * and throws.
 */
package nstream.adapter.common.ext;

import java.util.Map;
import java.util.Properties;

import swim.structure.Record;
import swim.util.Log;

class RedisIngressJetTranslator extends JetTranslator<RedisIngressSettings> {

  private static final Map<String, Entry> ENTRIES = Map.of(
      "poolProvisionName", Entry.STRING,
      "streams", Entry.STRING,
      "groupName", Entry.STRING,
      "consumer", Entry.STRING,
      "block", Entry.LONG,
      "count", Entry.LONG,
      "relaySchema", Entry.RECON
  );

  RedisIngressJetTranslator() {
    super(RedisIngressSettings.form().tag());
  }

  @Override
  public RedisIngressSettings translate(Log log, RedisIngressSettings settings, Properties unified) {
    return translate(log, settings, RedisIngressSettings.form(), unified);
  }

  @Override
  public Record moldFromProperties(Log log, Properties p) {
    return super.moldFromProperties(log, p, ENTRIES);
  }

  @Override
  protected Record negotiateSchemas(Log log, RedisIngressSettings settings, Record mold, Properties unified) {
    // Any path through the base that reaches negotiateSchemas for Redis ends in
    // UnsupportedOperationException.
    throw new UnsupportedOperationException("Redis does not have content type negotiation");
  }

}
