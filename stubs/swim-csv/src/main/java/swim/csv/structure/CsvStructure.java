// Stand-in for the maker's swim.csv.structure.CsvStructure: builds CSV headers and columns.
package swim.csv.structure;

import java.util.List;

/**
 * Factory of the headers and columns that shape a CSV row into a record. Columns start out
 * mandatory.
 */
public final class CsvStructure {

  private CsvStructure() {
  }

  public static CsvStructureHeader header(CsvStructureCol... cols) {
    return new CsvStructureHeader(List.of(cols));
  }

  /**
   * A nameless column whose cell becomes a plain {@code Text} item.
   */
  public static CsvStructureCol stringCol() {
    return new CsvStructureCol(null, CsvStructureCol.Type.STRING, false);
  }

  /**
   * A column whose cell becomes a {@code Text} slot under {@code name}.
   */
  public static CsvStructureCol stringCol(String name) {
    return new CsvStructureCol(name, CsvStructureCol.Type.STRING, false);
  }

  /**
   * A nameless column whose cell becomes a plain {@code Num} item (or {@code Text} if it is not a
   * number).
   */
  public static CsvStructureCol numberCol() {
    return new CsvStructureCol(null, CsvStructureCol.Type.NUMBER, false);
  }

  /**
   * A column whose cell becomes a {@code Num} slot (or {@code Text} if it is not a number) under
   * {@code name}.
   */
  public static CsvStructureCol numberCol(String name) {
    return new CsvStructureCol(name, CsvStructureCol.Type.NUMBER, false);
  }

  /**
   * A column whose cell is skipped.
   */
  public static CsvStructureCol nullCol() {
    return new CsvStructureCol(null, CsvStructureCol.Type.NULL, false);
  }

  /**
   * A column whose cell is skipped; the name is kept for the header's sake only.
   */
  public static CsvStructureCol nullCol(String name) {
    return new CsvStructureCol(name, CsvStructureCol.Type.NULL, false);
  }
}
