/*
 * Runs child directives over every item of its scope. All children are built eagerly in the
 * constructor, each with its own scope item, and evaluate runs them in array order and returns
 * Absent.
 */
package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Absent;
import swim.structure.Attr;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Value;
import swim.util.Log;

public final class ForEach extends Directive<Absent> {

  private final Directive<?>[] children;

  public ForEach(Directive<?> parent, AgentContext context, Log log, Item scope, Record children) {
    super(parent, context, log, scope);
    // A single directive schema (Attr head) gives one child per scope item. Otherwise every child
    // schema is paired with every scope item, schema-major, so 2 schemas over 3 items give 6
    // children at k = i*3 + j.
    if (children.head() instanceof Attr) {
      this.children = new Directive[scope.length()];
      for (int i = 0; i < scope.length(); i++) {
        this.children[i] = DslInterpret.createDirective(this.context, log, children, scope.getItem(i), this);
      }
    } else {
      this.children = new Directive[children.length() * scope.length()];
      for (int i = 0, k = 0; i < children.length(); i++) {
        for (int j = 0; j < scope.length(); j++, k++) {
          this.children[k] = DslInterpret.createDirective(this.context, log,
              (Value) children.getItem(i), scope.getItem(j), this);
        }
      }
    }
  }

  static ForEach fromSchema(Directive<?> parent, AgentContext context, Log log, Item scope, Value schema) {
    // The child schema is the directive record's second item, after the head attribute; it must be
    // a Record or the cast fails.
    return new ForEach(parent, context, log, scope, (Record) schema.getItem(1));
  }

  @Override
  public Absent evaluate() throws InterpretException {
    for (Directive<?> child : children) {
      // Child results are discarded, and an InterpretException from any child skips the rest.
      child.evaluate();
    }
    return Absent.absent();
  }

  @Override
  public String toString() {
    return "ForEach{" +
        "scope=" + scope +
        ", childCount=" + children.length +
        '}';
  }

}
