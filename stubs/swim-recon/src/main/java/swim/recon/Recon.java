// Stand-in for the maker's swim.recon.Recon: parses and writes Recon text.
package swim.recon;

import swim.codec.Parser;
import swim.structure.Item;
import swim.structure.Value;

public final class Recon {

  private static final ReconStructureParser STRUCTURE_PARSER = new ReconStructureParser();

  private Recon() {
  }

  public static Value parse(String recon) {
    return new ReconParser(recon).parseDocument();
  }

  public static String toString(Item item) {
    return item.toString();
  }

  public static ReconStructureParser structureParser() {
    return STRUCTURE_PARSER;
  }

  /** Hands out parsers of whole Recon blocks. */
  public static final class ReconStructureParser {

    private ReconStructureParser() {
    }

    /** Several top-level items make one Record; a lone value is returned as itself. */
    public Parser<Value> blockParser() {
      return new Parser<>() {
        @Override
        public Value parse(String input) {
          return Recon.parse(input);
        }
      };
    }

  }

}
