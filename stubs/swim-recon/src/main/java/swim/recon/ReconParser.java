// Stand-in for the maker's Recon parser: a small recursive-descent reader of Recon text.
package swim.recon;

import swim.structure.Attr;
import swim.structure.Bool;
import swim.structure.Item;
import swim.structure.Num;
import swim.structure.Record;
import swim.structure.Selector;
import swim.structure.Slot;
import swim.structure.Text;
import swim.structure.Value;

final class ReconParser {

  private final String input;
  private int index;

  ReconParser(String input) {
    this.input = input;
  }

  Value parseDocument() {
    Record block = parseBlock(-1);
    if (index < input.length()) {
      throw error("unexpected character");
    }
    if (block.length() == 1 && block.head() instanceof Value) {
      return (Value) block.head();
    }
    return block.isEmpty() ? Value.absent() : block;
  }

  /** Items separated by commas, semicolons or new lines, up to the closing character (or the end). */
  private Record parseBlock(int close) {
    Record block = Record.create();
    while (true) {
      skipSpace(true);
      if (index >= input.length() || peek() == close) {
        return block;
      }
      block.add(parseItem());
      skipSpace(false);
      if (index < input.length() && (peek() == ',' || peek() == ';' || peek() == '\n' || peek() == '\r')) {
        index += 1;
      } else if (index < input.length() && peek() != close) {
        throw error("expected a separator");
      }
    }
  }

  private Item parseItem() {
    Value key = parseValue();
    skipSpace(false);
    if (index < input.length() && peek() == ':') {
      index += 1;
      skipSpace(false);
      if (index >= input.length() || ",;\n\r)}".indexOf(peek()) >= 0) {
        return Slot.of(key, Value.extant());
      }
      return Slot.of(key, parseValue());
    }
    return key;
  }

  /** Attributes, then an optional value; a record's items follow the attributes in one record. */
  private Value parseValue() {
    Record attrs = null;
    while (index < input.length() && peek() == '@') {
      if (attrs == null) {
        attrs = Record.create();
      }
      attrs.add(parseAttr());
      skipSpace(false);
    }
    Value value = null;
    if (index < input.length() && isValueStart(peek())) {
      value = parsePrimary();
    }
    if (attrs == null) {
      if (value == null) {
        throw error("expected a value");
      }
      return value;
    } else if (value instanceof Record) {
      attrs.addAll((Record) value);
    } else if (value != null) {
      attrs.add(value);
    }
    return attrs;
  }

  private Attr parseAttr() {
    index += 1;
    String name = parseIdent();
    if (index < input.length() && peek() == '(') {
      index += 1;
      Record args = parseBlock(')');
      expect(')');
      if (args.isEmpty()) {
        return Attr.of(name);
      } else if (args.length() == 1 && args.head() instanceof Value) {
        return Attr.of(name, (Value) args.head());
      }
      return Attr.of(name, args);
    }
    return Attr.of(name);
  }

  /**
   * Unlike swim's Recon parser, this stub reads no % data blobs and no operator expressions, even
   * though the writer emits % data.
   */
  private Value parsePrimary() {
    char c = peek();
    if (c == '{') {
      index += 1;
      Record record = parseBlock('}');
      expect('}');
      return record;
    } else if (c == '"' || c == '\'') {
      return Text.from(parseString(c));
    } else if (c == '$') {
      index += 1;
      Selector selector = Selector.identity();
      if (index < input.length() && isIdentPart(peek())) {
        selector = selector.get(parseIdent());
        while (index + 1 < input.length() && peek() == '.' && isIdentPart(input.charAt(index + 1))) {
          index += 1;
          selector = selector.get(parseIdent());
        }
      }
      return selector;
    } else if (c == '-' || Character.isDigit(c)) {
      return parseNumber();
    }
    String ident = parseIdent();
    return "true".equals(ident) ? Bool.from(true) : "false".equals(ident) ? Bool.from(false) : Text.from(ident);
  }

  private Value parseNumber() {
    int start = index;
    if (peek() == '-') {
      index += 1;
    }
    boolean integral = true;
    while (index < input.length() && (Character.isDigit(peek()) || ".eE+-".indexOf(peek()) >= 0)) {
      integral &= Character.isDigit(peek());
      index += 1;
    }
    String number = input.substring(start, index);
    try {
      return integral ? Num.from(Long.parseLong(number)) : Num.from(Double.parseDouble(number));
    } catch (NumberFormatException e) {
      throw error("invalid number " + number);
    }
  }

  private String parseString(char quote) {
    StringBuilder builder = new StringBuilder();
    index += 1;
    while (index < input.length() && peek() != quote) {
      char c = input.charAt(index++);
      if (c == '\\' && index < input.length()) {
        char e = input.charAt(index++);
        switch (e) {
          case 'n': builder.append('\n'); break;
          case 'r': builder.append('\r'); break;
          case 't': builder.append('\t'); break;
          case 'u':
            builder.append((char) Integer.parseInt(input.substring(index, index + 4), 16));
            index += 4;
            break;
          default: builder.append(e);
        }
      } else {
        builder.append(c);
      }
    }
    expect(quote);
    return builder.toString();
  }

  private String parseIdent() {
    int start = index;
    if (index < input.length() && (Character.isLetter(peek()) || peek() == '_')) {
      index += 1;
      while (index < input.length() && (isIdentPart(peek()) || peek() == '-')) {
        index += 1;
      }
    }
    if (start == index) {
      throw error("expected an identifier");
    }
    return input.substring(start, index);
  }

  private void skipSpace(boolean newLines) {
    while (index < input.length()) {
      char c = peek();
      if (c == '#') {
        while (index < input.length() && peek() != '\n') {
          index += 1;
        }
      } else if (c == ' ' || c == '\t' || newLines && (c == '\n' || c == '\r')) {
        index += 1;
      } else {
        return;
      }
    }
  }

  private void expect(char c) {
    if (index >= input.length() || peek() != c) {
      throw error("expected '" + c + "'");
    }
    index += 1;
  }

  private char peek() {
    return input.charAt(index);
  }

  private static boolean isValueStart(char c) {
    return c == '{' || c == '"' || c == '\'' || c == '$' || c == '-' || Character.isLetterOrDigit(c) || c == '_';
  }

  private static boolean isIdentPart(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private IllegalArgumentException error(String message) {
    return new IllegalArgumentException("Recon " + message + " at " + index + " in: " + input);
  }

}
