/*
 * Base for a value built from Properties with a load/unload lifecycle. A non-null def marks the
 * instance live and blocks a second load until unload. Subclasses fill value in loadValue and
 * release it in unloadValue.
 */
package nstream.adapter.common.provision;

import java.util.Properties;

import swim.util.Log;

/**
 * Base type for a value that is loaded from {@link Properties} and that owns
 * resources to be released again on {@link #unload(Log)}.
 */
public abstract class AbstractProvision<T> {

  protected T value;
  private Properties def;

  protected AbstractProvision () { }

  public final Properties def() {
    if (def == null) { return null; }
    Properties clone = new Properties();
    // Returns a copy, so callers cannot alter the stored definition.
    clone.putAll(def);
    return clone;
  }

  public final boolean isLive() {
    return def != null;
  }

  public final void load(Log log, Properties properties) {
    if (def != null) {
      throw new IllegalStateException("load() invocations without intermediary unload() are forbidden");
    }
    if (properties == null) { throw new IllegalArgumentException("Cannot invoke load() with null properties"); }

    loadValue(log, properties);

    // Set only after loadValue returns, so a throwing loadValue leaves the provision not live and
    // able to be loaded again.
    def = properties;
  }

  protected abstract void loadValue(Log log, Properties properties);

  public final T value() { return value; }

  public final void unload(Log log) {
    if (def == null) { return; }
    try {
      unloadValue(log);
    } catch (RuntimeException e) {
      e.printStackTrace();
      log.warn("Possible resource leak: incurred exception while unloading Provision value, but "
                   + getClass().getName() + " was unloaded regardless");
    } finally {
      value = null;
      def = null;
    }
  }

  protected abstract void unloadValue(Log log);
}
