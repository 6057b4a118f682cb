/*
 * Formats every log message as a level tag, a label and the message text, then hands the result to
 * a per-level sink that subclasses supply. AgentContextLog sends each level to the same level on
 * an agent context and takes its label from the context's node URI. UniformLog sends every level
 * to one doLog method, so only the tag inside the string tells the levels apart. forUniform builds
 * a UniformLog from a Consumer.
 */
package nstream.adapter.common;

import java.util.function.Consumer;

import swim.api.agent.AgentContext;
import swim.util.Log;

public abstract class LabeledLog implements Log {
  /**
   * Set once at construction and placed in every formatted message.
   */
  private final String label;


  public LabeledLog(String label) {
    this.label = label;
  }


  public String label() {
    return label;
  }


  /**
   * Each sink gets the finished string; for example, with label "/a", warn("x") passes "[WARN] /a:
   * x" to doWarn.
   */
  protected abstract void doTrace(Object formatted);
  protected abstract void doDebug(Object formatted);
  protected abstract void doInfo(Object formatted);
  protected abstract void doWarn(Object formatted);
  protected abstract void doError(Object formatted);
  protected abstract void doFail(Object formatted);

  @Override
  public void trace(Object message) {
    doTrace("[TRACE] " + label() + ": " + message);
  }


  @Override
  public void debug(Object message) {
    doDebug("[DEBUG] " + label() + ": " + message);
  }


  @Override
  public void info(Object message) {
    doInfo("[INFO] " + label() + ": " + message);
  }


  @Override
  public void warn(Object message) {
    doWarn("[WARN] " + label() + ": " + message);
  }


  @Override
  public void error(Object message) {
    doError("[ERROR] " + label() + ": " + message);
  }


  public void fail(Object message) {
    // Uses the same format as the other levels, with a "[FAIL]" tag, and goes to doFail.
    doFail("[FAIL] " + label() + ": " + message);
  }



  /*
      Implementations
   */

  public static AgentContextLog forAgentContext(AgentContext context) {
    return new AgentContextLog(context);
  }

  public static UniformLog forUniform(String label, Consumer<Object> doLog) {
    // An anonymous subclass that passes each formatted message to the given consumer.
    return new UniformLog(label) {
      @Override
      public void doLog(Object formatted) {
        doLog.accept(formatted);
      }
    };
  }



  /*
      AgentContext impl
   */

  public static final class AgentContextLog extends LabeledLog {
    private final AgentContext context;

    private AgentContextLog(AgentContext context) {
      // Uses the node URI when it is non-null and non-empty, and "[unlabeled-context]" otherwise,
      // so messages still carry a label; the null check runs first so isEmpty is never called on
      // null.
      super((context.nodeUri() != null && !context.nodeUri().isEmpty()) ? context.nodeUri().toString()
          : "[unlabeled-context]");
      this.context = context;
    }

    @Override
    protected void doTrace(Object formatted) {
      context.trace(formatted);
    }

    @Override
    protected void doDebug(Object formatted) {
      context.debug(formatted);
    }

    @Override
    protected void doInfo(Object formatted) {
      context.info(formatted);
    }

    @Override
    protected void doWarn(Object formatted) {
      context.warn(formatted);
    }

    @Override
    protected void doError(Object formatted) {
      context.error(formatted);
    }

    @Override
    protected void doFail(Object formatted) {
      context.fail(formatted);
    }
  }


  /*
      Uniform impl for other uses
   */

  public static abstract class UniformLog extends LabeledLog {

    protected UniformLog(String label) {
      super(label);
    }

    /**
     * The only sink subclasses write; the six level hooks below are final and all call it.
     */
    public abstract void doLog(Object formatted);

    @Override
    protected final void doTrace(Object formatted) {
      doLog(formatted);
    }

    @Override
    protected final void doDebug(Object formatted) {
      doLog(formatted);
    }

    @Override
    protected final void doInfo(Object formatted) {
      doLog(formatted);
    }

    @Override
    protected final void doWarn(Object formatted) {
      doLog(formatted);
    }

    @Override
    protected final void doError(Object formatted) {
      doLog(formatted);
    }

    @Override
    protected final void doFail(Object formatted) {
      doLog(formatted);
    }

  }


}
