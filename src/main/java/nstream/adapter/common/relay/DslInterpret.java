/*
 * Turns a Record schema into a tree of Directive objects and runs it against a scope.
 * createDirective dispatches on the head attribute. An Expression value wraps the record in a Take
 * that re-scopes it, and otherwise the attribute key picks Command, ForEach, If, Substring or
 * UriPathEncode. interpret runs one directive or a sequence of them. The string and hinted-value
 * helpers are shared by those directives to resolve their parameters, recursing back into
 * createDirective for nested directive records.
 */
package nstream.adapter.common.relay;

import java.util.Optional;

import nstream.adapter.common.LabeledLog;

import swim.api.agent.AgentContext;
import swim.structure.Attr;
import swim.structure.Bool;
import swim.structure.Data;
import swim.structure.Expression;
import swim.structure.Item;
import swim.structure.Num;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;
import swim.util.Log;

public final class DslInterpret {

  private DslInterpret() {
  }

  public static void interpret(AgentContext context, Record schema, Item scope) {
    interpret(context, LabeledLog.forAgentContext(context), schema, scope);
  }

  /**
   * Given a {@link Record} defining the DSL structure, interpret it against a particular {@code scope}.
   *
   * @param schema the DSL structure to evaluate
   * @param scope  the Item context in which to evaluate the structure
   */
  public static void interpret(AgentContext context, Log log, Record schema, Item scope) {
    // A head Attr means the whole schema is one directive; otherwise each item is its own
    // directive schema.
    if (recordModelsOneDirective(schema)) {
      interpretOne(createDirective(context, log, schema, scope));
    } else {
      for (Item item : schema) {
        // Stops at the first item whose evaluation throws InterpretException; RuntimeExceptions
        // from createDirective or evaluate are not caught and reach the caller.
        if (!interpretOne(createDirective(context, log, (Value) item, scope))) {
          break;
        }
      }
    }
  }

  private static boolean interpretOne(Directive<?> directive) {
    try {
      evaluateOrErr(directive);
    } catch (InterpretException ex) {
      return false;
    }
    return true;
  }

  /**
   * Logs the message and the failing directive before rethrowing, so nested calls through this
   * method log once per level.
   */
  static Value evaluateOrErr(Directive<?> directive) throws InterpretException {
    try {
      return directive.evaluate();
    } catch (InterpretException ex) {
      directive.log.error(ex.getMessage());
      directive.log.error("Could not interpret " + directive);
      throw ex;
    }
  }

  static Directive<?> createDirective(AgentContext context, Log log, Value schema, Item scope) {
    return createDirective(context, log, schema, scope, null);
  }

  static Directive<?> createDirective(AgentContext context, Log log, Value schema, Item scope, Directive<?> parent) {
    final Item head = schema.head();
    if (!(head instanceof Attr)) {
      log.error("schema " + schema + " does not model a Directive (no Attr head)");
      throw new IllegalArgumentException("No Attr head present to indicate Directive type");
    } else if (head.toValue() instanceof Expression) {
      return new Take<>(parent, context, log, scope, (Expression) head.toValue(), schema);
    } else if (head.toValue().isDistinct()) {
      throw new UnsupportedOperationException("Static Truncate directives not yet implemented");
    }
    // Both lowercase and camelCase spellings are accepted for foreach and uripathencode; an
    // unknown key is logged and rejected with UnsupportedOperationException.
    switch (head.key().stringValue(null)) {

      case "command":
        return Command.fromSchema(parent, context, log, scope, schema);

      case "foreach":
      case "forEach":
        return ForEach.fromSchema(parent, context, log, scope, schema);

      case "if":
        return If.fromSchema(parent, context, log, scope, schema);

      case "substring":
        return Substring.fromSchema(parent, context, log, scope, schema);

      case "uripathencode":
      case "uriPathEncode":
        return UriPathEncode.from(parent, context, log, scope);

      default:
        log.error("schema " + schema + " does not model a known Directive");
        throw new UnsupportedOperationException("Directive "
            + head.key().stringValue(null) + " not implemented");
    }
  }

  /**
   * Plain values resolve directly; only when basicItemToString returns empty does the dynamic path
   * run.
   */
  static String evaluateStringComponent(Directive<?> source, Value component) throws InterpretException {
    final Optional<String> basic = basicItemToString(source, component);
    return basic.isPresent() ? basic.get() : evaluateDynamicStringComponent(source, component);
  }

  /**
   * An Expression is evaluated against the scope and stringified again. A record with an Attr head
   * becomes a child directive whose result must stringify plainly, and creation errors become
   * InterpretException. Any other record concatenates its stringified values, e.g. Text "node/"
   * then Num 7 gives "node/7". Field items are rejected.
   */
  private static String evaluateDynamicStringComponent(Directive<?> source, Value component) throws InterpretException {
    if (component instanceof Expression) {
      return evaluateStringComponent(source, (Value) component.evaluate(source.scope));
    } else if (component instanceof Record) {
      if (recordModelsOneDirective((Record) component)) {
        final Directive<?> toEvaluate;
        try {
          toEvaluate = createDirective(source.context, source.log, component, source.scope, source);
        } catch (RuntimeException ex) {
          throw new InterpretException(ex.getMessage());
        }
        final Value evaluated = evaluateOrErr(toEvaluate);
        return basicItemToString(source, evaluated)
            .orElseThrow(() -> {
              source.log.error("Attempted to String-evaluate generated Record " + evaluated);
              return new InterpretException("Generative DSL interpretation not yet implemented");
            });
      } else {
        // Initial capacity assumes about 16 characters per item.
        final StringBuilder sb = new StringBuilder(16 * component.length());
        for (Item item : component) {
          if (item instanceof Value) {
            sb.append(evaluateStringComponent(source, (Value) item));
          } else {
            throw new InterpretException("Field evaluation currently not supported, encountered " + item);
          }
        }
        return sb.toString();
      }
    } else {
      source.log.error("component " + component + " has no stringify rules");
      throw new InterpretException("component " + component + " has no stringify rules"); // TODO change to IllegalArgumentException?
    }
  }

  /**
   * Null, absent and other non-distinct values become "" rather than an error. Text, Num and Bool
   * use stringValue, and Data throws. Anything else gives empty so the caller tries dynamic
   * evaluation.
   */
  static Optional<String> basicItemToString(Directive<?> source, Value component) {
    if (component == null || !component.isDistinct()) {
      return Optional.of("");
    } else if (component instanceof Text || component instanceof Num || component instanceof Bool) {
      return Optional.of(component.stringValue());
    } else if (component instanceof Data) {
      source.log.error("Attempted to directly stringify Data component " + component);
      throw new IllegalArgumentException("Data-type component " + component + " must be wrapped by @dataEncode");
    }
    return Optional.empty();
  }

  static boolean recordModelsOneDirective(Record record) {
    return record.head() instanceof Attr;
  }

  /**
   * Resolution order: an undefined hint falls back to the literal, then to the whole scope. An
   * Expression is evaluated against the scope, a Record runs as a nested directive, and any other
   * defined hint is returned as is. The hint must be non-null, as must the literal when the hint
   * is undefined.
   */
  static Value evaluateHintedValue(Directive<?> directive, Value hint,
                                   Value literal, String tag) throws InterpretException {
    if (!hint.isDefined()) {
      return literal.isDefined() ? literal : directive.scope.toValue();
    } else if (hint instanceof Expression) {
      try {
        return hint.evaluate(directive.scope).toValue();
      } catch (RuntimeException ex) {
        final String msg =
            "Failed to evaluate " + tag + " against " + directive.scope + " using " + directive;
        throw new InterpretException(msg, ex);
      }
    } else if (hint instanceof Record) {
      return evaluateOrErr(createDirective(directive.context, directive.log, hint, directive.scope, directive));
    } else {
      return hint;
    }
  }

}
