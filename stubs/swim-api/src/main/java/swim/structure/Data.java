// Stand-in for the maker's swim.structure.Data: a value of raw bytes.
package swim.structure;

import java.util.Arrays;

public final class Data extends Value {

  final byte[] bytes;

  private Data(byte[] bytes) {
    this.bytes = bytes;
  }

  public static Data wrap(byte[] bytes) {
    return new Data(bytes);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Data && Arrays.equals(bytes, ((Data) other).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

}
