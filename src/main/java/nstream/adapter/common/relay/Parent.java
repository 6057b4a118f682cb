package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Item;
import swim.structure.Value;
import swim.util.Log;

/**
 * {@link Directive} whose child is created against its parent's scope rather than its own.
 */
public final class Parent<T extends Value> extends Directive<T>
{


  private final Directive<?> child;

  public Parent(Directive<?> parent, AgentContext context, Log log, Item dataValue, Value structure)
  {
    super(parent, context, log, dataValue);
    // The child is built against the parent's scope, not this directive's data value, so the
    // parent must be non-null. This directive is passed as the child's parent.
    this.child = DslInterpret.createDirective(this.context, log, structure, this.parent.scope, this);
  }

  @Override
  public T evaluate() throws InterpretException
  {
    //noinspection unchecked
    return (T) child.evaluate();
  }
}
