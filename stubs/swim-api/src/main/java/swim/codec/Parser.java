// Stand-in for the maker's swim.codec.Parser: turns text into an object.
package swim.codec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class Parser<O> extends Decoder<O> {

  public abstract O parse(String input);

  @Override
  public O decode(InputStream input) throws IOException {
    return parse(new String(input.readAllBytes(), StandardCharsets.UTF_8));
  }

}
