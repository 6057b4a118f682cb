package nstream.adapter.common.provision;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import nstream.adapter.common.AdapterUtils;

import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

/**
 * Registry of named {@link AbstractProvision} instances loaded from the
 * <code>provisions</code> entries of a configuration.
 */
public final class ProvisionLoader {

  /**
   * A single static map for the whole JVM. A name maps to at most one provision.
   */
  private static final Map<String, AbstractProvision<?>> REGISTRY = new HashMap<>();

  private ProvisionLoader() { }

  /**
   * @param name Name the provision was registered under.
   * @param <V> Type of the provision's value.
   * @return The AbstractProvision bound to that name.
   * @throws NoSuchElementException if no provision is registered under that name.
   */
  public static <V> AbstractProvision<V> getProvision(String name) {
    AbstractProvision<?> result = REGISTRY.get(name);
    if (result == null) {
      throw new NoSuchElementException("No ProvisionLoader entry under " + name);
    }

    //noinspection unchecked
    return (AbstractProvision<V>) result;
  }

  /**
   * Loads every provision configured under <code>provisions</code> in the
   * provided config.
   *
   * @param config the configuration holding the provision definitions.
   * @return the number of provisions that failed to load.
   */
  public static int loadProvisions (Log log, Value config) {
    int errors = 0;

    // If "provisions" is absent, the loop runs zero times and the count is 0.
    for (Item provisionVal : config.get("provisions")) {

      try {
        loadFromItem(log, provisionVal);
      } catch (RuntimeException e) {
        // A failure is counted and the loop continues with the next entry. Entries that
        // loadFromItem skips with a warning are not counted.
        errors++;
        e.printStackTrace();
      }
    }

    return errors;
  }

  /**
   * Loads the provision described by the provided configuration and registers
   * it under its name, unloading any provision previously registered under the
   * same name.
   *
   * @param conf Provision configuration record.
   * @param <V> Type of the provision's value.
   */
  @SuppressWarnings("unchecked")
  static <V> void loadFromItem(Log log, Item conf) {

    if (!(conf instanceof Record)) {
      log.warn("Ignored invalid Provision configuration " + conf);
      return;
    }

    String name = conf.getAttr("provision").stringValue(null);
    if (name == null || name.isEmpty()) {
      log.warn("Ignored nameless Provision configuration " + conf);
      return;
    }

    Class<AbstractProvision<V>> provisionClass;
    try {
      // A missing "class" slot throws here and is reported as an invalid class.
      provisionClass = (Class<AbstractProvision<V>>) Class.forName(conf.get("class").stringValue());
    } catch (Exception e) {
      log.warn("Ignored Provision configuration " + conf + " with invalid class");
      return;
    }

    Properties props = new Properties();
    AdapterUtils.loadPropsFromUse(log, "provision " + name, props, conf.get("use"));
    AdapterUtils.loadPropsFromDef(log, "provision " + name, props, conf.get("def"));

    // The old entry is read before loading. loadProvision then replaces it in the registry, and
    // only afterwards is it unloaded. If the new load throws, the old provision stays registered
    // and live.
    AbstractProvision<?> collision = REGISTRY.get(name);
    loadFromProperties(log, name, provisionClass, props);
    if (collision != null) {

      log.warn("Existing " + collision.getClass().getName() + " under " + name
               + " will be unloaded to accommodate incoming same-named provision");
      collision.unload(log);

    }
  }

  private static <V> void loadFromProperties(Log log, String name,
                                             Class<AbstractProvision<V>> provisionClass, Properties properties) {
    try {
      loadProvision(log, name, provisionClass, properties);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Provision " + name + " incurred issue during reflection", e);
    }

  }

  private static <V> void loadProvision(Log log, String name, Class<AbstractProvision<V>> clazz, Properties properties)
      throws ReflectiveOperationException {

    // This requires a no-arg constructor. A class that is not an AbstractProvision fails here with
    // a ClassCastException.
    AbstractProvision<V> result = clazz.getDeclaredConstructor().newInstance();
    result.load(log, properties);
    // Registration happens only after load() succeeds.
    REGISTRY.put(name, result);
  }

  public static void debugProvisionNames(Log log) {
    log.debug("Loaded provisions named: " + REGISTRY.keySet());
  }

  public static void logProvisionNames(Log log) {
    log.info("Loaded provisions named: " + REGISTRY.keySet());
  }
}
