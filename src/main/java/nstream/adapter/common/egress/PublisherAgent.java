/*
 * Base agent for publishing outward, whose subclasses parse a configuration Value into typed
 * settings and implement the publish methods. Settings flow from a property name through getProp
 * and parseEgressSettings into egressSettings.
 */
package nstream.adapter.common.egress;

import nstream.adapter.common.AdapterSettings;
import nstream.adapter.common.NstreamAgent;
import nstream.adapter.common.schedule.DeferrableException;

import swim.structure.Value;

public abstract class PublisherAgent<S extends AdapterSettings, V> extends NstreamAgent {
  protected S egressSettings;

  protected final void loadSettings(String propName) {
    loadSettings(getProp(propName));
  }

  protected final void loadSettings(Value prop) {
    loadSettings(parseEgressSettings(prop));
  }

  protected abstract S parseEgressSettings(Value prop);

  /**
   * The only place that writes egressSettings; both final overloads end here, so an override sees
   * every settings load.
   */
  protected void loadSettings(S egressSettings) {
    this.egressSettings = egressSettings;
  }
  
  protected abstract void publish(Value message) throws DeferrableException;

  protected abstract void publish(V message) throws DeferrableException;

  protected abstract void stagePublication();

}
