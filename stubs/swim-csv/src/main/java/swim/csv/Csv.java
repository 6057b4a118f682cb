// Stand-in for the maker's swim.csv.Csv: reads a CSV row through Apache commons-csv.
package swim.csv;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import swim.csv.structure.CsvStructureHeader;
import swim.structure.Value;

/**
 * Reads CSV text into structure values.
 */
public final class Csv {

  private Csv() {
  }

  /**
   * Reads the first row of {@code row} as a record shaped by {@code header}: see
   * {@link CsvStructureHeader#toRecord(List)}. Malformed input throws IllegalArgumentException.
   */
  public static Value parseRow(String row, CsvStructureHeader header) {
    final List<String> cells = new ArrayList<>();
    try (CSVParser parser = CSVParser.parse(row, CSVFormat.DEFAULT)) {
      final Iterator<CSVRecord> records = parser.iterator();
      if (records.hasNext()) {
        records.next().forEach(cells::add);
      }
    } catch (IOException | UncheckedIOException e) {
      throw new IllegalArgumentException("Invalid CSV row: " + row, e);
    }
    return header.toRecord(cells);
  }
}
