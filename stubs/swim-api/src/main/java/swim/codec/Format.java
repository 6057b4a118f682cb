// Stand-in for the maker's swim.codec.Format: renders objects as text.
package swim.codec;

public final class Format {

  private Format() {
  }

  public static String debug(Object object) {
    StringBuilder builder = new StringBuilder();
    new Output<String>() {
      @Override
      public Output<String> write(int codePoint) {
        builder.appendCodePoint(codePoint);
        return this;
      }
    }.debug(object);
    return builder.toString();
  }

}
