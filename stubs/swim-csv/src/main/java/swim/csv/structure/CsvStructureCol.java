// Stand-in for the maker's swim.csv.structure.CsvStructureCol: one column of a CSV header.
package swim.csv.structure;

import java.math.BigDecimal;
import swim.structure.Num;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;

/**
 * One column of a CSV header: its name (null when nameless), its type and whether its cell may be
 * empty. Columns are immutable.
 */
public final class CsvStructureCol {

  enum Type {
    STRING, NUMBER, NULL
  }

  private final String name;
  private final Type type;
  private final boolean optional;

  CsvStructureCol(String name, Type type, boolean optional) {
    this.name = name;
    this.type = type;
    this.optional = optional;
  }

  /**
   * A column like this one that is optional or mandatory; an empty cell of an optional column is
   * left out of the record.
   */
  public CsvStructureCol optional(boolean optional) {
    return new CsvStructureCol(name, type, optional);
  }

  void addCell(Record record, String cell) {
    if (type == Type.NULL || (optional && cell.isEmpty())) {
      return;
    }
    final Value value = type == Type.NUMBER ? number(cell) : Text.from(cell);
    if (name == null) {
      record.item(value);
    } else {
      record.slot(name, value);
    }
  }

  private static Value number(String cell) {
    final String s = cell.trim();
    try {
      return Num.from(Long.parseLong(s));
    } catch (NumberFormatException e) {
      // not integral; try a decimal below
    }
    try {
      return Num.from(new BigDecimal(s).doubleValue());
    } catch (NumberFormatException e) {
      return Text.from(cell);
    }
  }
}
