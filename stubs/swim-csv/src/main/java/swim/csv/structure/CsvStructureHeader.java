// Stand-in for the maker's swim.csv.structure.CsvStructureHeader: the ordered columns of a CSV row.
package swim.csv.structure;

import java.util.List;
import swim.structure.Record;

/**
 * The ordered columns that shape a CSV row into a record.
 */
public final class CsvStructureHeader {

  private final List<CsvStructureCol> cols;

  CsvStructureHeader(List<CsvStructureCol> cols) {
    this.cols = cols;
  }

  /**
   * Shapes the cells of one row, column by column: a named column gives a slot, a nameless one a
   * plain item, a null column nothing. A missing cell counts as empty; an empty cell of an optional
   * column is left out and of a mandatory one becomes empty {@code Text}. Cells beyond the header
   * are ignored. Used by {@code swim.csv.Csv}.
   */
  public Record toRecord(List<String> cells) {
    final Record record = Record.create(cols.size());
    for (int i = 0; i < cols.size(); i += 1) {
      cols.get(i).addCell(record, i < cells.size() ? cells.get(i) : "");
    }
    return record;
  }
}
