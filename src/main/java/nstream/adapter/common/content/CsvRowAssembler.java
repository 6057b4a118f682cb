/*
 * Parses one line of CSV text into a Recon value, using a column header built once from
 * configuration. The constructor requires the settings to start with a csvRowAssembler or
 * valueAssembler attribute. It then maps every item after that attribute through Col.fromValue and
 * Col.toStructureCol, giving one header column per item. Both string and stream input end at
 * Csv.parseRow against that header, and streams are read whole before being handed to the
 * inherited assembleBytes.
 */
package nstream.adapter.common.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import nstream.adapter.common.ingress.AssemblyException;
import nstream.adapter.common.ingress.ContentAssembler;

import swim.csv.Csv;
import swim.csv.structure.CsvStructure;
import swim.csv.structure.CsvStructureCol;
import swim.csv.structure.CsvStructureHeader;
import swim.structure.Attr;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;

public class CsvRowAssembler extends ContentAssembler {

  /**
   * Set in the constructor and never empty; the column order follows the order of the items in the
   * settings tail.
   */
  private final CsvStructureHeader header;

  /**
   * Builds the row header from the column definitions that follow the
   * {@code csvRowAssembler} or {@code valueAssembler} attribute.
   */
  public CsvRowAssembler(Value settings) {
    super(settings);
    boolean populated = settings.head() instanceof Attr;
    if (populated) {
      String key = settings.head().key().stringValue(null);
      populated = "csvRowAssembler".equals(key) || "valueAssembler".equals(key);
      if (populated) {
        this.header = headerFromTail(settings.tail());
      } else {
        throw new IllegalArgumentException("Invalid CsvContentMolder structure: " + settings);
      }
    } else {
      throw new IllegalArgumentException("Invalid CsvContentMolder structure: " + settings);
    }
  }

  /**
   * Each tail item yields exactly one column, so an item that fromValue does not recognise becomes
   * a nameless optional string column rather than being dropped.
   */
  private static CsvStructureHeader headerFromTail(Record tail) {
    CsvStructureCol[] cols = tail.stream()
        .map(Item::toValue)
        .map(Col::fromValue).map(Col::toStructureCol)
        .toArray(CsvStructureCol[]::new);
    // A tail with no items, such as settings made of the attribute alone, has no columns and is
    // rejected.
    if (cols.length != 0) {
      return CsvStructure.header(cols);
    } else {
      throw new IllegalArgumentException("Invalid CsvContentMolder structure: " + tail);
    }
  }

  @Override
  public String contentType() {
    return "csv";
  }

  @Override
  public Value assembleStream(InputStream decodedStream) throws AssemblyException,
      IOException {
    // Reads the whole stream into memory before passing the bytes to the inherited assembleBytes.
    return assembleBytes(decodedStream.readAllBytes());
  }

  @Override
  public Value assemble(String raw) {
    // Parses raw as a single row against the header built in the constructor.
    return Csv.parseRow(raw, header);
  }

  private enum ColType {
    STRING, NUMBER, NULL
  }

  /**
   * Transient representation of permitted Recon structure for configuring a column type.
   */
  private static final class Col {

    private final String name;
    private final ColType type;
    private final boolean mandatory;

    private Col(String name, ColType type, boolean mandatory) {
      this.name = name;
      this.type = type;
      this.mandatory = mandatory;
    }

    /**
     * Named columns are built fresh, while nameless ones reuse the shared constants below, chosen
     * by type and mandatory. For example, Col("price", NUMBER, true) gives
     * numberCol("price").optional(false).
     */
    private CsvStructureCol toStructureCol() {
      final boolean optional = !mandatory;
      switch (type) {
        case STRING: return name == null ?
            (mandatory ? MANDATORY_STRING_NAMELESS : OPTIONAL_STRING_NAMELESS) :
            CsvStructure.stringCol(name).optional(optional);
        case NUMBER: return name == null ?
            (mandatory ? MANDATORY_NUMBER_NAMELESS : OPTIONAL_NUMBER_NAMELESS) :
            CsvStructure.numberCol(name).optional(optional);
        default: return name == null ?
            (mandatory? MANDATORY_NULL_NAMELESS : OPTIONAL_NULL_NAMELESS) :
            CsvStructure.nullCol(name).optional(optional);
      }
    }

    /**
     * Accepts three shapes. A Text gives a named optional string column, and a record headed by a
     * col attribute gives a fully configured column. Anything else, including null, absent or
     * extant values, gives DEFAULT.
     */
    private static Col fromValue(Value structure) {
      if (structure == null || !structure.isDistinct()) {
        return DEFAULT;
      } else if (structure instanceof Text) { // simple for when only a String name is required
        return new Col(structure.stringValue(), ColType.STRING, false);
      } else if (structure instanceof Record) {
        Item head = structure.head();
        if (!(head instanceof Attr && "col".equals(head.key().stringValue(null)))) {
          return DEFAULT;
        } else {
          // The col attribute's own value is the name, so @col with no distinct value leaves the
          // column nameless.
          String name = !head.toValue().isDistinct() ? null : head.toValue().stringValue(null);
          // A missing type slot falls back to string, and case is ignored, so type: Number and
          // type: NUMBER both give NUMBER.
          String type = structure.get("type").stringValue("string").toUpperCase(Locale.ROOT);
          // Unrecognised types fall back to STRING, so ColType.valueOf below only ever receives
          // one of the three enum names. For example, type: date becomes STRING.
          if (!("NUMBER".equals(type) || "STRING".equals(type) || "NULL".equals(type))) {
            type = "STRING";
          }
          boolean mandatory = structure.get("mandatory").booleanValue(false);
          return new Col(name, ColType.valueOf(type), mandatory);
        }
      } else {
        return DEFAULT;
      }
    }

    /**
     * Nameless optional string column, returned for every input shape that fromValue does not
     * recognise.
     */
    private static final Col DEFAULT =  new Col(null, ColType.STRING,
        false);

    private static final CsvStructureCol MANDATORY_STRING_NAMELESS =
        CsvStructure.stringCol().optional(false);

    private static final CsvStructureCol OPTIONAL_STRING_NAMELESS =
        CsvStructure.stringCol().optional(true);

    private static final CsvStructureCol MANDATORY_NUMBER_NAMELESS =
        CsvStructure.numberCol().optional(false);

    private static final CsvStructureCol OPTIONAL_NUMBER_NAMELESS =
        CsvStructure.numberCol().optional(true);

    private static final CsvStructureCol MANDATORY_NULL_NAMELESS =
        CsvStructure.nullCol().optional(false);

    private static final CsvStructureCol OPTIONAL_NULL_NAMELESS =
        CsvStructure.nullCol().optional(true);

  }
}
