// Stand-in for the maker's swim.structure.Expression: a value that is computed against a scope.
package swim.structure;

public abstract class Expression extends Value {

  Expression() {
  }

  @Override
  public abstract Item evaluate(Item scope);

}
