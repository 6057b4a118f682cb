/*
 * Exercises the settings-loading helpers of AdapterUtils. settingsFromConf reads a tagged Recon
 * conf whose use names property or Recon files and whose def gives inline fields, then casts the
 * merged result to KafkaIngressSettings. loadPropsFromUse, loadPropsFromDef and loadConf are also
 * checked on their own. Each test logs into the lines list through a LabeledLog labeled conf, so
 * warnings can be found and counted by their text prefix.
 */
package nstream.adapter.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import nstream.adapter.common.ext.KafkaIngressSettings;
import org.junit.jupiter.api.Test;
import swim.recon.Recon;
import swim.structure.Value;
import swim.util.Log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdapterUtilsConfTest {

  final List<Object> lines = new ArrayList<>();
  /**
   * JUnit makes a fresh instance for each test method by default, so each test sees only its own
   * log lines, which the prefix count and lines.get(0) rely on.
   */
  final Log log = LabeledLog.forUniform("conf", lines::add);

  /**
   * Passes the expected tag kafkaIngressSettings, a molder that turns loaded Properties into a
   * Recon value, and the form's cast that builds the settings; the refusal test expects null for a
   * conf with another tag or no record.
   */
  KafkaIngressSettings kafka(String conf) {
    return AdapterUtils.settingsFromConf(log, "kafka", "kafkaIngressSettings", Recon.parse(conf),
        p -> KafkaIngressSettings.moldFromProperties(log, p), KafkaIngressSettings.form()::cast);
  }

  @Test
  void settingsFromConfReadsUseFilesDefAndConfigFields() {
    // pollTimeoutMillis is a @config directive: with the env var unset and no poll.ms property it
    // falls back to def 250, and once poll.ms is set to 900 that value is read instead.
    String conf = "@kafkaIngressSettings{use: \"kafka.properties\", def: {topics: {\"a\", \"b\"},"
        + " pollTimeoutMillis: @config{env: \"SOME_UNSET_VAR\", prop: \"poll.ms\", def: 250}}}";
    KafkaIngressSettings settings = kafka(conf);
    assertEquals(List.of("a", "b"), settings.topics());
    assertEquals(250L, settings.pollTimeoutMillis());
    // Neither value appears in the conf text, so they come from the use file or the settings
    // class.
    assertEquals("json", settings.valueContentTypeOverride());
    assertEquals("consumer", settings.consumerPropertiesProvisionName());
    assertNull(settings.keyContentTypeOverride());

    System.setProperty("poll.ms", "900");
    try {
      assertEquals(900L, kafka(conf).pollTimeoutMillis());
    } finally {
      // Cleared in finally so poll.ms cannot leak into other tests running in the same JVM.
      System.clearProperty("poll.ms");
    }
  }

  @Test
  void settingsFromConfReadsReconUseFilesAndKeepsClassDefaults() {
    // The def topics are ignored and r1, r2 are expected instead, so a value from the use files
    // wins over def; pollTimeoutMillis 100 is expected without appearing in the conf.
    KafkaIngressSettings settings = kafka("@kafkaIngressSettings{use: {\"kafka.recon\", \"kafka.properties\"},"
        + " def: {topics: {\"ignored\"}}}");
    assertEquals(List.of("r1", "r2"), settings.topics());
    assertEquals("recon", settings.keyContentTypeOverride());
    assertEquals("json", settings.valueContentTypeOverride());
    assertEquals(100L, settings.pollTimeoutMillis());
  }

  @Test
  void settingsFromConfRefusesOtherTagsAndNonRecords() {
    // Three refusals, each expected to log one warning starting Ignored invalid: a different tag,
    // a record with no tag, and a bare string.
    assertNull(kafka("@jmsIngressSettings{def: {topics: {\"a\"}}}"));
    assertNull(kafka("{def: {topics: {\"a\"}}}"));
    assertNull(kafka("\"kafka\""));
    assertEquals(3, lines.stream().filter(l -> l.toString().startsWith("[WARN] conf: Ignored invalid")).count());
  }

  @Test
  void settingsFromConfCastsAConfWithoutUseOrDefAsItIs() {
    // With no use or def keys, the record's own fields are cast as they stand.
    assertEquals(List.of("t"), kafka("@kafkaIngressSettings{topics: {\"t\"}, pollTimeoutMillis: 5}").topics());
  }

  @Test
  void loadPropsFromUseAndDefKeepKeysAlreadySet() {
    Properties props = new Properties();
    props.setProperty("consumerPropertiesProvisionName", "mine");
    AdapterUtils.loadPropsFromUse(log, "props", props, Recon.parse("\"kafka.properties\""));
    // The preset provision name survives the file load, while value.content.type.override, which
    // was unset, is filled from the file.
    assertEquals("mine", props.getProperty("consumerPropertiesProvisionName"));
    assertEquals("json", props.getProperty("value.content.type.override"));

    // Def values become strings: ann and 5432 are stored as text, a @config falls back to its def,
    // a @config with no source and no def leaves the key unset, and a nested record is not stored;
    // json from the file stays over def's xml.
    AdapterUtils.loadPropsFromDef(log, "props", props, Recon.parse("{\"value.content.type.override\": xml,"
        + " user: ann, port: 5432, pw: @config{env: \"SOME_UNSET_VAR\", def: \"secret\"},"
        + " missing: @config{prop: \"no.such.prop\"}, nested: {a: 1}}"));
    assertEquals("json", props.getProperty("value.content.type.override"));
    assertEquals("ann", props.getProperty("user"));
    assertEquals("5432", props.getProperty("port"));
    assertEquals("secret", props.getProperty("pw"));
    assertNull(props.getProperty("missing"));
    assertNull(props.getProperty("nested"));
  }

  @Test
  void loadPropsFromUseLogsAMissingFileAndLoadsTheRest() {
    Properties props = new Properties();
    // The first file is missing and only logs a warning; the second name comes from a @config
    // whose property is unset, so its def kafka.properties is loaded.
    AdapterUtils.loadPropsFromUse(log, "props", props,
        Recon.parse("{\"no-such.properties\", @config{prop: \"no.such.prop\", def: \"kafka.properties\"}}"));
    assertEquals("json", props.getProperty("value.content.type.override"));
    assertTrue(lines.get(0).toString().startsWith("[WARN] conf: Failed to populate props from file no-such.properties"));
  }

  @Test
  void loadConfGivesUseFilesPrecedenceOverDef() {
    // The use file's keyContentTypeOverride recon replaces def's json, and def's relaySchema comes
    // through as the parsed Recon record.
    Value loaded = AdapterUtils.loadConf(log, "kafka", Recon.parse("{use: \"kafka.recon\","
        + " def: {keyContentTypeOverride: json, relaySchema: @command{laneUri: x}}}"),
        p -> KafkaIngressSettings.moldFromProperties(log, p));
    assertEquals("recon", loaded.get("keyContentTypeOverride").stringValue());
    assertEquals(Recon.parse("@command{laneUri: x}"), loaded.get("relaySchema"));
  }

}
