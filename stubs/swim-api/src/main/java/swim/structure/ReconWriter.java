// Stand-in for the maker's Recon writer, kept beside the data model so that every item's toString writes Recon.
package swim.structure;

import java.util.Base64;

final class ReconWriter {

  private ReconWriter() {
  }

  static void writeItem(StringBuilder out, Item item) {
    if (item instanceof Attr) {
      out.append('@');
      writeKey(out, item.key().stringValue());
      Value value = item.toValue();
      if (value.isDistinct() || value instanceof Record) {
        out.append('(');
        if (value instanceof Record && !(value.head() instanceof Attr)) {
          writeItems(out, (Record) value);
        } else {
          writeItem(out, value);
        }
        out.append(')');
      }
    } else if (item instanceof Slot) {
      writeItem(out, item.key());
      out.append(':');
      writeItem(out, item.toValue());
    } else if (item instanceof Record) {
      writeRecord(out, (Record) item);
    } else if (item instanceof Text) {
      writeText(out, item.stringValue());
    } else if (item instanceof Num || item instanceof Bool) {
      out.append(item.stringValue());
    } else if (item instanceof Data) {
      out.append('%').append(Base64.getEncoder().encodeToString(((Data) item).bytes));
    } else if (item instanceof Selector) {
      writeSelector(out, (Selector) item);
    }
  }

  private static void writeRecord(StringBuilder out, Record record) {
    int attrs = 0;
    while (record.getItem(attrs) instanceof Attr) {
      writeItem(out, record.getItem(attrs));
      attrs += 1;
    }
    if (attrs == 0 || attrs < record.length()) {
      out.append('{');
      for (int i = attrs; i < record.length(); i++) {
        if (i > attrs) {
          out.append(',');
        }
        writeItem(out, record.getItem(i));
      }
      out.append('}');
    }
  }

  private static void writeItems(StringBuilder out, Record record) {
    for (int i = 0; i < record.length(); i++) {
      if (i > 0) {
        out.append(',');
      }
      writeItem(out, record.getItem(i));
    }
  }

  private static void writeSelector(StringBuilder out, Selector selector) {
    if (selector instanceof Selector.GetSelector) {
      Selector.GetSelector get = (Selector.GetSelector) selector;
      writeSelector(out, get.parent);
      if (get.parent != Selector.identity()) {
        out.append('.');
      }
      writeKey(out, get.key.stringValue());
    } else {
      out.append('$');
    }
  }

  private static void writeKey(StringBuilder out, String key) {
    if (isIdent(key)) {
      out.append(key);
    } else {
      writeText(out, key);
    }
  }

  private static void writeText(StringBuilder out, String text) {
    if (isIdent(text) && !"true".equals(text) && !"false".equals(text)) {
      out.append(text);
      return;
    }
    out.append('"');
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '"': out.append("\\\""); break;
        case '\\': out.append("\\\\"); break;
        case '\n': out.append("\\n"); break;
        case '\r': out.append("\\r"); break;
        case '\t': out.append("\\t"); break;
        default: out.append(c);
      }
    }
    out.append('"');
  }

  private static boolean isIdent(String text) {
    if (text.isEmpty() || !(Character.isLetter(text.charAt(0)) || text.charAt(0) == '_')) {
      return false;
    }
    for (int i = 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-')) {
        return false;
      }
    }
    return true;
  }

}
