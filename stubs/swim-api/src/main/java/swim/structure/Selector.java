// Stand-in for the maker's swim.structure.Selector: $ selects the scope, $a.b selects key a, then b.
package swim.structure;

import java.util.Objects;

/**
 * This stub has only $ and key steps, unlike swim, whose selectors also pick children, descendants
 * and filters.
 */
public abstract class Selector extends Expression {

  private static final Selector IDENTITY = new Selector() {
    @Override
    public Item evaluate(Item scope) {
      return scope;
    }
  };

  Selector() {
  }

  public static Selector identity() {
    return IDENTITY;
  }

  public Selector get(String key) {
    return new GetSelector(this, Text.from(key));
  }

  static final class GetSelector extends Selector {

    final Selector parent;
    final Value key;

    GetSelector(Selector parent, Value key) {
      this.parent = parent;
      this.key = key;
    }

    @Override
    public Item evaluate(Item scope) {
      return parent.evaluate(scope).get(key);
    }

    @Override
    public boolean equals(Object other) {
      return other instanceof GetSelector && parent.equals(((GetSelector) other).parent)
          && key.equals(((GetSelector) other).key);
    }

    @Override
    public int hashCode() {
      return Objects.hash(parent, key);
    }

  }

}
