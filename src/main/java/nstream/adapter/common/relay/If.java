/*
 * Chooses between two parameter values by evaluating a condition against the scope. condition,
 * then and else are each resolved through evaluateHintedValue, so each can be an expression, a
 * nested directive record or a plain value. Each also falls back to its literal and then to the
 * scope itself. Only the chosen branch is evaluated.
 */
package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Bool;
import swim.structure.Item;
import swim.structure.Value;
import swim.util.Log;

/**
 * Evaluates a local {@code TAKE @if} DSL directive, generating the
 * appropriate output Value based upon the value of a boolean condition.
 */
public final class If extends Directive<Value> {

  private final Value condition;
  private final Value conditionLiteral;
  private final Value then;
  private final Value thenLiteral;
  private final Value orElse;
  private final Value orElseLiteral;

  public If(Directive<?> parent, AgentContext context, Log log, Item scope,
            Value condition, Value conditionLiteral,
            Value then, Value thenLiteral,
            Value orElse, Value orElseLiteral) {
    super(parent, context, log, scope);
    this.condition = condition;
    this.conditionLiteral = conditionLiteral;
    this.then = then;
    this.thenLiteral = thenLiteral;
    this.orElse = orElse;
    this.orElseLiteral = orElseLiteral;
  }

  /**
   * The orElse field and its literal are read from the "else" and "elseLiteral" keys.
   */
  static If fromSchema(Directive<?> parent, AgentContext context, Log log, Item scope, Value schema) {
    return new If(parent, context, log, scope,
        schema.get("condition"), schema.get("conditionLiteral"),
        schema.get("then"), schema.get("thenLiteral"),
        schema.get("else"), schema.get("elseLiteral"));
  }

  @Override
  public Value evaluate() throws InterpretException {
    final Value condVal = DslInterpret.evaluateHintedValue(this, condition, conditionLiteral, "condition");
    // An undefined condition, such as an expression that selects nothing, is an error rather than
    // false.
    if (condVal != null && condVal.isDefined()) {
      final boolean cond;
      try {
        // Only a Bool is accepted; a Num or Text fails the cast and is reported as
        // InterpretException with that failure as cause.
        cond = ((Bool) condVal).booleanValue();
      } catch (RuntimeException ex) {
        throw new InterpretException("Evaluated condition " + condVal + " does not yield boolean", ex);
      }
      return cond ? DslInterpret.evaluateHintedValue(this, then, thenLiteral, "then")
          : DslInterpret.evaluateHintedValue(this, orElse, orElseLiteral, "else");
    } else {
      throw new InterpretException("Evaluated undefined condition " + condVal);
    }
  }

  @Override
  public String toString() {
    return "If{" +
        hintOrLiteralToString(condition, conditionLiteral, "condition", true) +
        hintOrLiteralToString(then, thenLiteral, "then") +
        hintOrLiteralToString(orElse, orElseLiteral, "else") +
        '}';
  }

}
