// Stand-in for the maker's swim.structure.Extant: a value that is there but carries nothing (null).
package swim.structure;

public final class Extant extends Value {

  private static final Extant EXTANT = new Extant();

  private Extant() {
  }

  public static Extant extant() {
    return EXTANT;
  }

  @Override
  public boolean isDistinct() {
    return false;
  }

}
