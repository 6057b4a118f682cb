/*
 * Checks the settings classes under ext. Each one's Form must mold and cast without loss and print
 * through Format.debug. moldFromProperties must read camelCase and dotted keys and leave out
 * values it cannot parse. The translateJet methods must pick Avro value assemblers from
 * deserializer, schema and content-type properties, with an explicit valueMolder taking precedence
 * for JMS.
 */
package nstream.adapter.common.ext;

import java.util.List;
import java.util.Properties;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.LabeledLog;
import org.junit.jupiter.api.Test;
import swim.codec.Format;
import swim.recon.Recon;
import swim.structure.Form;
import swim.structure.Value;
import swim.util.Log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SettingsTest {

  static final Log LOG = LabeledLog.forUniform("settings", line -> { });

  /**
   * Takes alternating keys and values; an odd count fails on the last key with an index error.
   */
  static Properties props(String... keysAndValues) {
    Properties p = new Properties();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
    }
    return p;
  }

  /**
   * Molds the settings, checks the head tag equals the form's tag, casts back and molds again to
   * the same value, and checks toString matches Format.debug and begins with the class name and
   * .of().
   */
  static <S extends AdapterSettings> void assertRoundTrips(Form<S> form, S settings) {
    Value mold = form.mold(settings).toValue();
    assertEquals(form.tag(), mold.head().key().stringValue());
    S cast = form.cast(mold);
    assertEquals(mold, form.mold(cast));
    assertEquals(Format.debug(settings), cast.toString());
    assertTrue(settings.toString().startsWith(settings.getClass().getSimpleName() + ".of()."));
  }

  @Test
  void everySettingsClassRoundTripsThroughItsForm() {
    assertRoundTrips(DruidIngressSettings.form(), new DruidIngressSettings());
    assertRoundTrips(HttpIngressSettings.form(), HttpIngressSettings.defaultSettings());
    assertRoundTrips(JdbcIngressSettings.form(), new JdbcIngressSettings());
    assertRoundTrips(JmsIngressSettings.form(), JmsIngressSettings.defaultSettings());
    // Kafka is built with non-default fields so the round trip covers a list, a null field and
    // Recon-valued molder and schema.
    assertRoundTrips(KafkaIngressSettings.form(), new KafkaIngressSettings(List.of("a", "b"),
        null, Recon.parse("@valueAssembler(\"x\")"), Recon.parse("@command{laneUri: y}")));
    assertRoundTrips(MqttIngressSettings.form(), new MqttIngressSettings());
    assertRoundTrips(NatsIngressSettings.form(), NatsIngressSettings.defaultSettings());
    assertRoundTrips(PostgresListenSettings.form(), PostgresListenSettings.defaultSettings());
    assertRoundTrips(PubSubIngressSettings.form(), PubSubIngressSettings.defaultSettings());
    assertRoundTrips(PulsarIngressSettings.form(), PulsarIngressSettings.defaultSettings());
    assertRoundTrips(RabbitMqIngressSettings.form(), RabbitMqIngressSettings.defaultSettings());
    assertRoundTrips(RedisIngressSettings.form(), RedisIngressSettings.defaultSettings());
  }

  @Test
  void moldFromPropertiesReadsCamelCaseAndDottedKeys() {
    // Keys come both camelCase and dotted; topics a,b splits on the comma, relay.schema parses as
    // Recon, and key.molder {unclosed fails to parse and leaves keyMolder null.
    KafkaIngressSettings kafka = KafkaIngressSettings.form().cast(KafkaIngressSettings.moldFromProperties(LOG,
        props("pollTimeoutMillis", "30", "topics", "a,b", "value.content.type.override", "json",
            "relay.schema", "@command{laneUri: x}", "key.molder", "{unclosed")));
    assertEquals(30L, kafka.pollTimeoutMillis());
    assertEquals(List.of("a", "b"), kafka.topics());
    assertEquals("json", kafka.valueContentTypeOverride());
    assertEquals(Recon.parse("@command{laneUri: x}"), kafka.relaySchema());
    assertNull(kafka.keyMolder());

    RedisIngressSettings redis = RedisIngressSettings.form().cast(RedisIngressSettings.moldFromProperties(LOG,
        props("group.name", "workers")));
    assertEquals("workers", redis.groupName());

    // A long that does not parse, such as soon, leaves the field absent rather than failing.
    Value badLong = KafkaIngressSettings.moldFromProperties(LOG, props("pollTimeoutMillis", "soon"));
    assertEquals(Value.absent(), badLong.get("pollTimeoutMillis"));
  }

  @Test
  void translatorsPickAvroAssemblers() {
    Value generic = Recon.parse("@valueAssembler(\"nstream.adapter.avro.GenericRecordAssembler\")");
    KafkaIngressSettings kafka = new KafkaIngressSettings(100L, List.of("t"), null, "json", "avro/binary",
        null, null, null, null);
    // A key.deserializer class naming an Avro deserializer gives the generic record assembler for
    // keys, while valueAvroSchema gives SwimAvroAssembler carrying that schema as text.
    KafkaIngressSettings translated = KafkaIngressSettings.translateJet(LOG, kafka,
        props("key.deserializer", "io.confluent.KafkaAvroDeserializer", "valueAvroSchema", "{\"type\": \"int\"}"));
    assertEquals(generic, translated.keyMolder());
    assertEquals(Recon.parse("@valueAssembler(\"nstream.adapter.avro.SwimAvroAssembler\") {schema: \"{\\\"type\\\": \\\"int\\\"}\"}"),
        translated.valueMolder());
    // With default settings and no properties, no value molder is chosen.
    assertNull(KafkaIngressSettings.translateJet(LOG, new KafkaIngressSettings(), new Properties()).valueMolder());

    JmsIngressSettings jms = JmsIngressSettings.form().cast(JmsIngressSettings.moldFromProperties(LOG,
        props("contentTypeOverride", "avro", "avroSchema", "s", "valueMolder", "@valueAssembler(\"mine\")")));
    // An explicit valueMolder wins over contentTypeOverride avro; without it, avroSchema s goes
    // into a SwimAvroAssembler.
    assertEquals(Recon.parse("@valueAssembler(\"mine\")"), JmsIngressSettings.translateJet(LOG, jms).valueMolder());
    jms = JmsIngressSettings.form().cast(JmsIngressSettings.moldFromProperties(LOG,
        props("contentTypeOverride", "avro", "avroSchema", "s")));
    assertEquals(Recon.parse("@valueAssembler(\"nstream.adapter.avro.SwimAvroAssembler\") {schema: s}"),
        JmsIngressSettings.translateJet(LOG, jms).valueMolder());

    PulsarIngressSettings pulsar = PulsarIngressSettings.form().cast(PulsarIngressSettings.moldFromProperties(LOG,
        props("schemaType", "AUTO_CONSUME", "valueMolder", "@valueAssembler(\"mine\")")));
    // For Pulsar, schemaType AUTO_CONSUME picks the Pulsar generic record assembler even though a
    // valueMolder is set.
    assertEquals(Recon.parse("@valueAssembler(\"nstream.adapter.pulsar.GenericRecordAssembler\")"),
        PulsarIngressSettings.translateJet(LOG, pulsar, new Properties()).valueMolder());
    pulsar = PulsarIngressSettings.form().cast(PulsarIngressSettings.moldFromProperties(LOG,
        props("schemaType", "BYTES", "contentTypeOverride", "avro")));
    // BYTES with avro content takes the schema from the value.avro.schema property passed to
    // translateJet.
    assertEquals(Recon.parse("@valueAssembler(\"nstream.adapter.avro.SwimAvroAssembler\") {schema: s}"),
        PulsarIngressSettings.translateJet(LOG, pulsar, props("value.avro.schema", "s")).valueMolder());
  }

}
