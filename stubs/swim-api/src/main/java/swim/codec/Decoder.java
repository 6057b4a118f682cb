// Stand-in for the maker's swim.codec.Decoder: turns a stream of bytes into an object.
package swim.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class Decoder<O> {

  public abstract O decode(InputStream input) throws IOException;

}
