/*
 * Builds a node URI, a lane URI and a value from its schema, then sends the value through
 * AgentContext.command. fromSchema reads the nodeUri/complexNodeUri, laneUri/complexLaneUri, value
 * and valueLiteral keys. evaluate resolves both URIs and the value against the scope before
 * sending. For each URI a distinct complex hint wins over the simple string, and a missing or
 * empty simple string falls back to "addEvent". With a null context the command is only logged at
 * trace level, and evaluate returns Absent in both cases.
 */
package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Absent;
import swim.structure.Item;
import swim.structure.Value;
import swim.util.Log;

/**
 * Evaluates a local {@code TAKE @command} DSL directive, generating the
 * appropriate {@link AgentContext#command} against its data context.
 */
public final class Command extends Directive<Absent> {

  private final String simpleNode;
  private final Value nodeHint;
  private final String simpleLane;
  private final Value laneHint;
  private final Value valueHint;
  private final Value valueLiteral;

  public Command(Directive<?> parent, AgentContext context, Log log, Item scope,
                 String simpleNode, Value nodeHint,
                 String simpleLane, Value laneHint,
                 Value valueHint, Value valueLiteral) {
    super(parent, context, log, scope);
    this.simpleNode = simpleNode;
    this.nodeHint = nodeHint;
    this.simpleLane = simpleLane;
    this.laneHint = laneHint;
    this.valueHint = valueHint;
    this.valueLiteral = valueLiteral;
  }

  /**
   * Missing string keys become null via stringValue(null), which toString reads as a sign that the
   * complex hint applies.
   */
  static Command fromSchema(Directive<?> parent, AgentContext context, Log log, Item scope, Value schema) {
    return new Command(parent, context, log, scope,
        schema.get("nodeUri").stringValue(null),
        schema.get("complexNodeUri"),
        schema.get("laneUri").stringValue(null),
        schema.get("complexLaneUri"),
        schema.get("value"),
        schema.get("valueLiteral"));
  }

  @Override
  public Absent evaluate() throws InterpretException {
    final String nodeUri = generateUri(simpleNode, nodeHint, "node");
    final String laneUri = generateUri(simpleLane, laneHint, "lane");
    final Value value = DslInterpret.evaluateHintedValue(this, valueHint, valueLiteral, "value");
    // A null context means nothing is sent; the "Would command" wording keeps such dry runs apart
    // from real sends in the trace log.
    if (context == null) {
      log.trace("Would command " + value + " to " + nodeUri + ":" + laneUri);
    } else {
      log.trace("Will command " + value + " to " + nodeUri + ":" + laneUri);
      context.command(nodeUri, laneUri, value);
    }
    return Absent.absent();
  }

  /**
   * Example: simple "/sensor/$id" with an undistinct complex hint is split by SimpleDynamicUri and
   * its "$" parts evaluated in scope. The prefix only labels the error log. RuntimeExceptions are
   * logged and rethrown unchanged rather than wrapped in InterpretException.
   */
  private String generateUri(String simple, Value complex, String prefix) throws InterpretException {
    try {
      return complex != null && complex.isDistinct()
          ? DslInterpret.evaluateStringComponent(this, complex)
          : simple == null || simple.isEmpty() ? "addEvent" : new SimpleDynamicUri(simple).evaluate(scope);
    } catch (RuntimeException ex) {
      log.error("Failed to evaluate " + prefix + "Uri against " + scope + " using " + this);
      throw ex;
    }
  }

  @Override
  public String toString() {
    return "Command{" +
        "scope=" + scope + ", " +
        (simpleNode == null ? "complexNodeUri=" + nodeHint + ", " : "nodeUri='" + simpleNode + "', ") +
        (simpleLane == null ? "complexLaneUri=" + laneHint : "laneUri='" + simpleLane + "'") +
        (valueHint != null && valueHint.isDefined() ? ", value=" + valueHint :
            (valueLiteral != null && valueLiteral.isDefined() ? ", valueLiteral=" + valueLiteral : "")) +
        '}';
  }
}
