/*
 * Loads named provisions from a Recon "provisions" record through ProvisionLoader and checks the
 * registry, the returned failure count and the load lifecycle of a single PropertiesProvision.
 * load wraps each snippet as {provisions: {...}}, and lookups go by name through the static
 * getProvision.
 */
package nstream.adapter.common.provision;

import java.util.NoSuchElementException;
import java.util.Properties;

import nstream.adapter.common.LabeledLog;
import org.junit.jupiter.api.Test;
import swim.recon.Recon;
import swim.util.Log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ProvisionLoaderTest {

  static final Log LOG = LabeledLog.forUniform("provisions", line -> { });

  static int load(String provisions) {
    return ProvisionLoader.loadProvisions(LOG, Recon.parse("{provisions: {" + provisions + "}}"));
  }

  @Test
  void loadsProvisionsByNameAndUnloadsTheOneTheyReplace() {
    // Zero failures; value() holds the user from def, and def() also carries a content-type
    // override that this config does not set.
    assertEquals(0, load("@provision(\"db\") {class: \"nstream.adapter.common.provision.PropertiesProvision\","
        + " use: \"kafka.properties\", def: {user: ann}}"));
    AbstractProvision<Properties> first = ProvisionLoader.getProvision("db");
    assertEquals("ann", first.value().getProperty("user"));
    assertEquals("json", first.def().getProperty("value.content.type.override"));

    assertEquals(0, load("@provision(\"db\") {class: \"nstream.adapter.common.provision.PropertiesProvision\","
        + " def: {user: bob}}"));
    // Loading a second "db" unloads the first, which stops being live and loses its value.
    assertFalse(first.isLive());
    assertNull(first.value());
    assertEquals("bob", ProvisionLoader.<Properties>getProvision("db").value().getProperty("user"));
  }

  @Test
  void countsFailedProvisionsAndSkipsInvalidOnes() {
    // The loader reports one failure for these four entries, and afterwards neither "str" nor
    // "missing" can be looked up.
    assertEquals(1, load("@provision(\"str\") {class: \"java.lang.String\"},"
        + " @provision(\"missing\") {class: \"no.such.Provision\"}, @provision {class: \"x\"}, plain"));
    assertThrows(NoSuchElementException.class, () -> ProvisionLoader.getProvision("str"));
    assertThrows(NoSuchElementException.class, () -> ProvisionLoader.getProvision("missing"));
  }

  @Test
  void provisionRefusesASecondLoadWithoutUnload() {
    PropertiesProvision provision = new PropertiesProvision();
    provision.load(LOG, new Properties());
    // A provision refuses a second load until it is unloaded, and rejects null properties.
    assertThrows(IllegalStateException.class, () -> provision.load(LOG, new Properties()));
    assertThrows(IllegalArgumentException.class, () -> new PropertiesProvision().load(LOG, null));
  }

}
