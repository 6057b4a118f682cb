/*
 * Exposes an agent's labeled log through the swim Log interface. The constructor gets a LabeledLog
 * bound to the given agent's context, and each level method, plus fail, passes its message
 * straight to that log.
 */
package nstream.adapter.common.amenity;

import nstream.adapter.common.LabeledLog;

import swim.api.agent.AbstractAgent;
import swim.util.Log;

public class LabeledLogAmenity implements Log
{

  private final LabeledLog.AgentContextLog labeledLog;

  public LabeledLogAmenity(AbstractAgent runtime)
  {
    this.labeledLog = LabeledLog.forAgentContext(runtime.agentContext());
  }

  @Override
  public void trace(Object message)
  {
    labeledLog.trace(message);
  }

  @Override
  public void debug(Object message)
  {
    labeledLog.debug(message);
  }

  @Override
  public void info(Object message)
  {
    labeledLog.info(message);
  }

  @Override
  public void warn(Object message)
  {
    labeledLog.warn(message);
  }

  @Override
  public void error(Object message)
  {
    labeledLog.error(message);
  }

  public void fail(Object message)
  {
    labeledLog.fail(message);
  }

}
