package nstream.adapter.common.relay;

import java.util.ArrayList;
import java.util.List;

import swim.recon.Recon;
import swim.structure.Item;
import swim.uri.UriPath;

/**
 * Container for decomposing a single {@code String} indicating where a
 * {@link Command} will propagate an update into component parts and,
 * ultimately, constructing it from a given {@link Item} scope.
 */
class SimpleDynamicUri {

  final List<String> components;

  SimpleDynamicUri(String schema) {
    // Each slash adds a separator and a segment, plus slack. For example, "a/b" reserves 2*1+3 = 5
    // slots.
    components = new ArrayList<>(2 * (int) schema.chars().filter(ch -> ch == '/').count() + 3);
    // Splits into "/" tokens and the text between them. For example, "/unit/$id" becomes ["/",
    // "unit", "/", "$id"].
    for (int i = 0; i < schema.length(); ) {
      i = addPathComponent(schema, i, components);
    }
  }

  String evaluate(Item scope) {
    final String[] components = new String[this.components.size()];
    for (int i = 0; i < this.components.size(); i++) {
      final String s = this.components.get(i);
      // Only components containing "$" are parsed as Recon and evaluated against the scope. Others
      // pass through as literal text.
      if (s.contains("$")) {
        components[i] = Recon.parse(s).evaluate(scope).stringValue();
      } else {
        components[i] = s;
      }
    }
    return UriPath.of(components).toString();
  }

  private static int addPathComponent(String schema, int i, List<String> components) {
    if (schema.charAt(i) == '/') {
      components.add("/");
      return i + 1;
    } else {
      final int j = nextSeparatorIdx(schema, i);
      if (j > i) {
        components.add(schema.substring(i, j));
      }
      return j;
    }
  }

  // a '/' directly followed by a space is not treated as a separator
  private static int nextSeparatorIdx(String schema, int i) {
    final int result = schema.indexOf("/", i);
    // A slash followed by a space stays inside the segment. A trailing slash is still returned as
    // a separator.
    return result < 0 ? schema.length()
        : result == schema.length() - 1 ? result
        : schema.charAt(result + 1) == ' ' ? nextSeparatorIdx(schema, result + 1)
        : result;
  }

}
