/*
 * Builds its child directive once, at construction, from a copy of the child structure whose
 * leading attribute has lost its value. The child is scoped to the item that an expression selects
 * from the given scope, and evaluation returns the child's result.
 */
package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Expression;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

/**
 * {@link Directive} that evaluates its child against the scope selected by an expression, with the
 * value of the child's leading attribute removed.
 */
public final class Truncate<T extends Value> extends Directive<T>
{
  private final Directive<?> child;

  public Truncate(Directive<?> parent,
                  AgentContext context,
                  Log log,
                  Item scope,
                  Expression expression,
                  Value childStructure)
  {
    super(parent, context, log, scope);

    // The expression is evaluated once, here, and not on each evaluate call.
    Item childScope = expression.evaluate(scope);

    Record trimmed = exciseAttrValue(childStructure);
    this.child = DslInterpret.createDirective(this.context, log, trimmed, childScope, this);
  }

  @Override
  public T evaluate() throws InterpretException
  {
    //noinspection unchecked
    return (T) child.evaluate();
  }

  private static Record exciseAttrValue(Value childStructure)
  {
    // The head's key is kept as a bare attribute and its value is dropped; the tail items are
    // copied unchanged. Example: @tag(x) a b becomes @tag a b.
    Record shallowClone = Record.create(childStructure.length());
    shallowClone.attr(childStructure.head().key().stringValue());
    shallowClone.addAll(childStructure.tail());
    return shallowClone;
  }



}
