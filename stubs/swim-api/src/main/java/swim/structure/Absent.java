// Stand-in for the maker's swim.structure.Absent: the value of what is not there.
package swim.structure;

public final class Absent extends Value {

  private static final Absent ABSENT = new Absent();

  private Absent() {
  }

  public static Absent absent() {
    return ABSENT;
  }

  @Override
  public boolean isDistinct() {
    return false;
  }

  @Override
  public boolean isDefined() {
    return false;
  }

}
