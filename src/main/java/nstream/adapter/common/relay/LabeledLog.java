/*
 * Adapts a fixed label to the Log interface. Each level method builds one string of the form
 * [LEVEL] label: message and passes it to a per-level hook that subclasses supply. Two factories
 * cover common cases. One forwards each level to the matching method of an AgentContext and is
 * labeled with its node URI. The other sends every level to a single consumer.
 */
package nstream.adapter.common.relay;

import java.util.function.Consumer;

import swim.api.agent.AgentContext;
import swim.util.Log;

public abstract class LabeledLog implements Log
{
  private final String label;

  public LabeledLog(String label)
  {
    this.label = label;
  }

  public String label()
  {
    return label;
  }

  protected abstract void doTrace(Object formatted);

  protected abstract void doDebug(Object formatted);

  protected abstract void doInfo(Object formatted);

  protected abstract void doWarn(Object formatted);

  protected abstract void doError(Object formatted);

  protected abstract void doFail(Object formatted);

  @Override
  public void trace(Object message)
  {
    // Example: with label /unit/foo, trace("tick") produces "[TRACE] /unit/foo: tick". A null
    // message is rendered as the text null by string concatenation.
    doTrace("[TRACE] " + label() + ": " + message);
  }

  @Override
  public void debug(Object message)
  {
    doDebug("[DEBUG] " + label() + ": " + message);
  }

  @Override
  public void info(Object message)
  {
    doInfo("[INFO] " + label() + ": " + message);
  }

  @Override
  public void warn(Object message)
  {
    doWarn("[WARN] " + label() + ": " + message);
  }

  @Override
  public void error(Object message)
  {
    doError("[ERROR] " + label() + ": " + message);
  }

  public void fail(Object message)
  {
    doFail("[FAIL] " + label() + ": " + message);
  }

  // Static Constructors

  public static LabeledLog forAgentContext(AgentContext context)
  {
    return new AgentContextLog(context);
  }

  /**
   * Every level, including fail, reaches the same consumer, so the level survives only as the
   * prefix in the text.
   */
  public static LabeledLog forUniform(String label, Consumer<Object> doLog)
  {
    return new UniformLog(label)
    {
      @Override
      public void doLog(Object formatted)
      {
        doLog.accept(formatted);
      }
    };
  }

  // Implementations

  private static final class AgentContextLog extends LabeledLog
  {
    private final AgentContext context;

    private AgentContextLog(AgentContext context)
    {
      // A null or empty node URI falls back to a fixed placeholder label. The label is read only
      // here, so it does not follow later changes.
      super(context.nodeUri() != null && !context.nodeUri().isEmpty() ? context.nodeUri().toString() : "[unlabeled-context]");
      this.context = context;
    }

    @Override
    protected void doTrace(Object formatted)
    {
      context.trace(formatted);
    }

    @Override
    protected void doDebug(Object formatted)
    {
      context.debug(formatted);
    }

    @Override
    protected void doInfo(Object formatted)
    {
      context.info(formatted);
    }

    @Override
    protected void doWarn(Object formatted)
    {
      context.warn(formatted);
    }

    @Override
    protected void doError(Object formatted)
    {
      context.error(formatted);
    }

    @Override
    protected void doFail(Object formatted)
    {
      context.fail(formatted);
    }
  }

  public static abstract class UniformLog extends LabeledLog
  {

    /**
     * The constructor is package-private, so code outside this package obtains UniformLog
     * instances only through forUniform.
     */
    UniformLog(String label)
    {
      super(label);
    }

    /**
     * The single sink that every final do-hook below forwards to.
     */
    public abstract void doLog(Object formatted);

    @Override
    protected final void doTrace(Object formatted)
    {
      doLog(formatted);
    }

    @Override
    protected final void doDebug(Object formatted)
    {
      doLog(formatted);
    }

    @Override
    protected final void doInfo(Object formatted)
    {
      doLog(formatted);
    }

    @Override
    protected final void doWarn(Object formatted)
    {
      doLog(formatted);
    }

    @Override
    protected final void doError(Object formatted)
    {
      doLog(formatted);
    }

    @Override
    protected final void doFail(Object formatted)
    {
      doLog(formatted);
    }
  }
}
