// Stand-in for the maker's swim.codec.Utf8: reads UTF-8 streams through parsers.
package swim.codec;

import java.io.IOException;
import java.io.InputStream;

public final class Utf8 {

  private Utf8() {
  }

  public static <O> O read(InputStream input, Parser<O> parser) throws IOException {
    return parser.decode(input);
  }

  public static <O> Decoder<O> decodedParser(Parser<O> parser) {
    return parser;
  }

}
