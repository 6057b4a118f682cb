package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Item;
import swim.structure.Text;
import swim.structure.Value;
import swim.util.Log;

/**
 * Evaluates a local {@code TAKE @substring} DSL directive against the
 * parameters specified by its schema and data context to construct a
 * string hint.
 * <p>
 * String dynamic hint generation should correspond to the
 * {@link java.lang.String#substring(int, int)} method; specify upper and
 * lower bounds of the substring and non-included trailing portions of the
 * string are chopped.
 * <p>
 * If a bound is negative or absent, e.g. the upper bound in
 * {@code @substring{lower:2}}, then that bound is interpreted as unspecified,
 * and the string is not truncated from that end, e.g
 * {@code @substring{upper:6} of "structure"} yields {@code "struct"}
 * or {@code @substring{lower:2} of "structure"} yields {@code "ructure"}.
 * <p>
 * If bounds are provided but either inappropriately specified or not suitable
 * to a data context scope, an evaluation error is raised.
 */
public final class Substring extends Directive<Text> {

  private final int lower;
  private final int upper;

  public Substring(Directive<?> parent, AgentContext context, Log log, Item scope, int lower, int upper) {
    super(parent, context, log, scope);
    this.lower = lower;
    this.upper = upper;
  }

  static Substring fromSchema(Directive<?> parent, AgentContext context, Log log, Item scope, Value schema) {
    // An absent bound becomes -1, which marks it unspecified, as does any negative value given.
    return new Substring(parent, context, log, scope,
        schema.get("lower").intValue(-1), schema.get("upper").intValue(-1));
  }

  @Override
  public Text evaluate() throws InterpretException {
    final String str;
    try {
      // The scope must have a string value. Failing that, evaluation stops before any bounds are
      // applied.
      str = scope.stringValue();
    } catch (RuntimeException ex) {
      final String msg = "scope " + scope
          + " does not have a String representation; consider adding a coercion-type Directive";
      throw new InterpretException(msg, ex);
    }
    try {
      // Out-of-range bounds, or lower above upper, throw from String.substring, and that is
      // wrapped below. For example, "abc" with lower 2 and upper 1.
      return lower < 0
          ? upper < 0 ? Text.from(str) : Text.from(str.substring(0, upper))
          : upper < 0 ? Text.from(str.substring(lower)) : Text.from(str.substring(lower, upper));
    } catch (RuntimeException ex) {
      // Reports the effective half-open range. For "abc" with lower 5 and no upper, this gives
      // "[5,3)".
      final String msg = "Unsuitable bounds ["
          + Math.max(lower, 0) + "," + (upper < 0 ? str.length() : upper)
          + ") provided for scope "
          + str;
      throw new InterpretException(msg, ex);
    }
  }

  @Override
  public String toString() {
    return "Substring{" +
        "scope=" + scope +
        (lower < 0 ? "" : ", lower=" + lower) +
        (upper < 0 ? "" : ", upper=" + upper) +
        '}';
  }

}
