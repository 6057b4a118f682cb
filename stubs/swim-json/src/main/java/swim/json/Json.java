// Stand-in for the maker's swim.json.Json: parses and writes JSON through Jackson.
package swim.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Map;
import swim.codec.Parser;
import swim.structure.Absent;
import swim.structure.Attr;
import swim.structure.Bool;
import swim.structure.Extant;
import swim.structure.Field;
import swim.structure.Item;
import swim.structure.Num;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;

/**
 * Reads JSON into structure values and writes them back. Objects become records of slots, arrays
 * records of plain items, strings {@code Text}, numbers {@code Num} (integral ones as longs),
 * booleans {@code Bool} and {@code null} {@code Extant}; empty input parses to {@code Absent}.
 */
public final class Json {

  private static final ObjectMapper MAPPER = new ObjectMapper()
      .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

  private static final StructureParser STRUCTURE_PARSER = new StructureParser();

  private Json() {
  }

  /**
   * Parses one JSON value; malformed input throws IllegalArgumentException.
   */
  public static Value parse(String json) {
    final JsonNode node;
    try {
      node = MAPPER.readTree(json);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException("Invalid JSON: " + e.getOriginalMessage(), e);
    }
    return node == null ? Value.absent() : toValue(node);
  }

  /**
   * Writes an item as JSON. A record whose items are all fields becomes an object (an attribute
   * {@code @a} under the key {@code "@a"}), a record of plain values an array, and a record that
   * mixes both an array in which each field is a single-key object. Extant and Absent become null.
   */
  public static String toString(Item item) {
    final StringWriter out = new StringWriter();
    try (JsonGenerator generator = MAPPER.getFactory().createGenerator(out)) {
      write(generator, item);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toString();
  }

  public static StructureParser structureParser() {
    return STRUCTURE_PARSER;
  }

  private static Value toValue(JsonNode node) {
    if (node.isObject()) {
      final Record record = Record.create(node.size());
      for (Map.Entry<String, JsonNode> field : node.properties()) {
        record.slot(field.getKey(), toValue(field.getValue()));
      }
      return record;
    } else if (node.isArray()) {
      final Record record = Record.create(node.size());
      for (JsonNode element : node) {
        record.item(toValue(element));
      }
      return record;
    } else if (node.isTextual()) {
      return Text.from(node.textValue());
    } else if (node.isIntegralNumber() && node.canConvertToLong()) {
      return Num.from(node.longValue());
    } else if (node.isNumber()) {
      return Num.from(node.doubleValue());
    } else if (node.isBoolean()) {
      return Bool.from(node.booleanValue());
    } else if (node.isMissingNode()) {
      return Value.absent();
    } else {
      return Value.extant();
    }
  }

  // Any other value (Data, an expression) is written as a string of its Recon form.
  private static void write(JsonGenerator generator, Item item) throws IOException {
    if (item instanceof Field) {
      generator.writeStartObject();
      writeField(generator, (Field) item);
      generator.writeEndObject();
    } else if (item instanceof Record) {
      final Record record = (Record) item;
      if (record.stream().allMatch(Field.class::isInstance)) {
        generator.writeStartObject();
        for (Item member : record) {
          writeField(generator, (Field) member);
        }
        generator.writeEndObject();
      } else {
        generator.writeStartArray();
        for (Item member : record) {
          write(generator, member);
        }
        generator.writeEndArray();
      }
    } else if (item instanceof Text) {
      generator.writeString(item.stringValue());
    } else if (item instanceof Num) {
      // An integral Num prints without a decimal point; a floating one always has one (or is
      // NaN or infinite).
      if (item.stringValue().indexOf('.') < 0 && Double.isFinite(item.doubleValue())) {
        generator.writeNumber(item.longValue());
      } else {
        generator.writeNumber(item.doubleValue());
      }
    } else if (item instanceof Bool) {
      generator.writeBoolean(item.booleanValue());
    } else if (item instanceof Extant || item instanceof Absent) {
      generator.writeNull();
    } else {
      generator.writeString(item.toString());
    }
  }

  private static void writeField(JsonGenerator generator, Field field) throws IOException {
    final Value key = field.key();
    final String name = key instanceof Text ? key.stringValue() : key.stringValue(key.toString());
    generator.writeFieldName(field instanceof Attr ? "@" + name : name);
    write(generator, field.toValue());
  }

  /**
   * Hands out the parsers that read JSON from text or streams.
   */
  public static final class StructureParser {

    private final Parser<Value> parser = new Parser<Value>() {
      @Override
      public Value parse(String input) {
        return Json.parse(input);
      }
    };

    private StructureParser() {
    }

    /**
     * Parses a whole JSON document to one value.
     */
    public Parser<Value> documentParser() {
      return parser;
    }

    /**
     * Parses one JSON value; the input holds nothing else, so it reads like a document.
     */
    public Parser<Value> valueParser() {
      return parser;
    }
  }
}
