/*
 * Deprecated provision contract with value, load and unload, whose methods take no Log parameter.
 */
package nstream.adapter.common.provision;

import java.util.Properties;

@Deprecated
public interface Provision<V> {

  V value();

  void load(Properties properties);

  void unload();

}
