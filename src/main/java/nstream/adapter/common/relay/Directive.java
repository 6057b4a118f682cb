/*
 * Base of every DSL node. It holds the parent directive, the agent context used for side effects,
 * the log, and the scope Item that evaluation reads. Subclasses implement evaluate to produce a
 * Value of type T, and can use hintOrLiteralToString to build their toString text.
 */
package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Item;
import swim.structure.Value;
import swim.util.Log;

/**
 * Consists of both a schema and operation against a {@link Item} data context,
 * made by way of one of the syntactic constructs specified in the DSL.
 */
public abstract class Directive<T extends Value> {

  protected final Directive<?> parent;
  protected final AgentContext context;
  protected final Log log;
  protected final Item scope;

  public Directive(Directive<?> parent, AgentContext context, Log log, Item scope) {
    this.parent = parent;
    this.context = context;
    this.log = log;
    this.scope = scope;
  }

  public abstract T evaluate() throws InterpretException;

  final String hintOrLiteralToString(Value hint, Value literal, String prefix) {
    return hintOrLiteralToString(hint, literal, prefix, false);
  }

  /**
   * With isFirst false, each present part starts with ", " so it can follow earlier fields; with
   * isFirst true, the leading separator is dropped. Example: both parts defined with prefix "then"
   * give ", then=…, thenLiteral=…". Null or undefined parts are skipped.
   */
  final String hintOrLiteralToString(Value hint, Value literal, String prefix, boolean isFirst) {
    if (isFirst) {
      boolean didFindHint = false;
      String result = "";
      if (hint != null && hint.isDefined()) {
        didFindHint = true;
        result += prefix + "=" + hint;
      }
      result += (literal != null && literal.isDefined() ? (didFindHint ? ", " : "") + prefix + "Literal="
          + literal : "");
      return result;
    } else {
      return (hint != null && hint.isDefined() ? ", " + prefix + "=" + hint : "") +
          (literal != null && literal.isDefined() ? ", " + prefix + "Literal=" + literal : "");
    }
  }

}
