// Stand-in for the maker's swim.codec.Output: a text sink that writes code points and debug forms.
package swim.codec;

import java.util.Iterator;
import java.util.Map;

public abstract class Output<T> {

  public abstract Output<T> write(int codePoint);

  public Output<T> write(String string) {
    Output<T> output = this;
    for (int i = 0; i < string.length(); i = string.offsetByCodePoints(i, 1)) {
      output = output.write(string.codePointAt(i));
    }
    return output;
  }

  /**
   * Writes strings quoted and escaped, Debug objects through their own debug, collections element
   * by element, and anything else by its string form.
   */
  public Output<T> debug(Object object) {
    if (object instanceof Debug) {
      return ((Debug) object).debug(this);
    } else if (object instanceof String) {
      Output<T> output = write('"');
      String string = (String) object;
      for (int i = 0; i < string.length(); i++) {
        char c = string.charAt(i);
        switch (c) {
          case '"': output = output.write("\\\""); break;
          case '\\': output = output.write("\\\\"); break;
          case '\n': output = output.write("\\n"); break;
          case '\r': output = output.write("\\r"); break;
          case '\t': output = output.write("\\t"); break;
          default: output = output.write(c);
        }
      }
      return output.write('"');
    } else if (object instanceof Iterable && !(object instanceof swim.structure.Item)) {
      Output<T> output = write('[');
      for (Iterator<?> it = ((Iterable<?>) object).iterator(); it.hasNext(); ) {
        output = output.debug(it.next());
        if (it.hasNext()) {
          output = output.write(", ");
        }
      }
      return output.write(']');
    } else if (object instanceof Map) {
      Output<T> output = write('{');
      for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) object).entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<?, ?> entry = it.next();
        output = output.debug(entry.getKey()).write(": ").debug(entry.getValue());
        if (it.hasNext()) {
          output = output.write(", ");
        }
      }
      return output.write('}');
    }
    return write(String.valueOf(object));
  }

}
