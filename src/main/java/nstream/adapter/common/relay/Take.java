/*
 * Re-scopes a directive. The constructor evaluates the head attribute's expression against the
 * outer scope once, then builds the child from the same record with that expression removed, using
 * the result as its scope. evaluate delegates to the child and casts its result to T.
 */
package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Expression;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

public final class Take<T extends Value> extends Directive<T> {

  private final Directive<?> child;

  public Take(Directive<?> parent, AgentContext context, Log log, Item scope, Expression expression, Value childStructure) {
    super(parent, context, log, scope);
    final Item childScope = expression.evaluate(scope);
    // drop the expression value from the head attr of childStructure
    final Record trimmed = exciseAttrValue(childStructure);
    child = DslInterpret.createDirective(this.context, log, trimmed, childScope, this);
  }

  @Override
  public T evaluate() throws InterpretException {
    return (T) child.evaluate();
  }

  /**
   * Keeps only the head attr's key, then copies the remaining items, so createDirective dispatches
   * on the key instead of building another Take.
   */
  private static Record exciseAttrValue(Value childStructure) {
    final Record shallowClone = Record.create(childStructure.length());
    shallowClone.attr(childStructure.head().key().stringValue());
    shallowClone.addAll(childStructure.tail());
    return shallowClone;
  }

  @Override
  public String toString() {
    return "Take{" +
        "scope=" + scope +
        ", child=" + child +
        '}';
  }

}
