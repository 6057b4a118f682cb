/*
 * Provision whose value is a copy of the loaded Properties; unloading clears only that copy,
 * leaving the caller's Properties untouched.
 */
package nstream.adapter.common.provision;

import java.util.Properties;

import swim.util.Log;

public class PropertiesProvision extends AbstractProvision<Properties> {
  @Override
  protected void loadValue(Log log, Properties properties) {
    value = new Properties();
    value.putAll(properties);
  }

  @Override
  protected void unloadValue(Log log) {
    value.clear();
    value = null;
  }
}
