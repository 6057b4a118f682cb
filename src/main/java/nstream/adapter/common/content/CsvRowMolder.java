/*
 * Turns a molder settings record into a fixed CSV column header once, at construction, then parses
 * each incoming row against it. The constructor checks that the record starts with a csvMolder or
 * molder attribute and hands the remaining items to headerFromTail, which maps each item through
 * Col.fromValue and Col.toStructureCol. Byte and stream input are decoded and routed into the
 * string mold, so every row uses the same header.
 */
package nstream.adapter.common.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import swim.csv.Csv;
import swim.csv.structure.CsvStructure;
import swim.csv.structure.CsvStructureCol;
import swim.csv.structure.CsvStructureHeader;
import swim.structure.Attr;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;

/**
 * Parses and molds CSV ingress rows into a SWIM {@code Record} representation, using a
 * {@code CsvStructureHeader} to identify {@code Columns}.
 */
public final class CsvRowMolder extends ContentMolder {


   /**
    * Rejects settings whose first item is not an attribute or has any other key; an empty tail is
    * rejected later by headerFromTail.
    */
   public CsvRowMolder(Value moldSettings) {
      if (moldSettings.head() instanceof Attr) {

         final String header = moldSettings.head().key().stringValue(null);
         if ("csvMolder".equals(header) || "molder".equals(header)) {
            this.header = headerFromTail(moldSettings.tail());
         } else {
            throw new IllegalArgumentException("Invalid CsvContentMolder structure: " + moldSettings);
         }
      } else {
         throw new IllegalArgumentException("Invalid CsvContentMolder structure: " + moldSettings);
      }
   }




   /**
    * Molds ingress message {@code msg} to a {@code Record}, using the columns
    * specified in this molder's {@code moldSettings} constructor.
    * @param msg ingress message row
    * @return the molded {@code Record}.
    */
   @Override
   public Value mold(String msg) {
      // Each call parses one row; the header is set once in the constructor and never changes.
      return Csv.parseRow(msg, this.header);
   }

   /**
    * Molds ingress message {@code msgStream} to a {@code Record}, using the columns
    * specified in this molder's {@code moldSettings} constructor.
    * @param msgStream an ingress message as a binary stream
    * @return the molded {@code Record}.
    */
   @Override
   public Value mold(InputStream msgStream) throws IOException {
      // Reads the whole stream into memory, then the inherited byte overload decodes it as UTF-8
      // before parsing.
      return this.mold(msgStream.readAllBytes());
   }




   // Attributes ------------------------------------------------------------------------

   private final CsvStructureHeader header;




   // Helpers ----------------------------------------------------------------------------

   private static final class Col {
      /**
       * A null name means a nameless column, which toStructureCol serves from the shared
       * constants.
       */
      private final String name;
      private final ColType type;
      private final boolean mandatory;

      private Col(String name, ColType type, boolean mandatory) {
         this.name = name;
         this.type = type;
         this.mandatory = mandatory;
      }

      private CsvStructureCol toStructureCol() {
         // The library flag is the inverse of mandatory, so the default Col becomes an optional
         // column.
         final boolean optional = !this.mandatory;
         switch (this.type) {
            // Named columns are built on each call; nameless ones reuse the prebuilt constants
            // below.
            case STRING: return this.name == null ?
                  this.mandatory ? MANDATORY_STRING_NAMELESS : OPTIONAL_STRING_NAMELESS :
                  CsvStructure.stringCol(name).optional(optional);

            case NUMBER: return this.name == null ?
                  this.mandatory ? MANDATORY_NUMBER_NAMELESS : OPTIONAL_NUMBER_NAMELESS :
                  CsvStructure.numberCol(name).optional(optional);

            default: return this.name == null ?
                  this.mandatory ? MANDATORY_NULL_NAMELESS : OPTIONAL_NULL_NAMELESS :
                  CsvStructure.nullCol(name).optional(optional);
         }
      }

      private static Col fromValue(Value structure) {
         // Absent or non-distinct items become an optional, nameless string column rather than
         // failing.
         if (structure == null || !structure.isDistinct()) {
            return DEFAULT;
         }

         if (structure instanceof Text) {
            // A bare text item becomes an optional string column named by that text, e.g. "price"
            // gives an optional string column called price.
            return new Col(structure.stringValue(), ColType.STRING, false);

         } else if (structure instanceof Record) {
            final Item head = structure.head();
            if (head instanceof Attr && "col".equals(head.key().stringValue(null))) {
               // An @col attribute with no distinct value yields a nameless column.
               final String name = !head.toValue().isDistinct() ? null :
                     head.toValue().stringValue(null);
               // The type is case-insensitive and defaults to string, e.g. "Number" becomes
               // NUMBER, while an unknown type such as "date" falls back to STRING, so valueOf
               // below cannot throw.
               String type = structure.get("type").stringValue("string").toUpperCase(Locale.ROOT);
               if (!"NUMBER".equals(type) && !"STRING".equals(type) && !"NULL".equals(type)) {
                  type = "STRING";
               }
               // When mandatory is missing, the column stays optional.
               final boolean mandatory = structure.get("mandatory").booleanValue(false);

               return new Col(name, ColType.valueOf(type), mandatory);
            }
         }
         // Records not headed by @col fall back to the default column.
         return DEFAULT;
      }

      private static final Col DEFAULT = new Col(null, ColType.STRING, false);
      private static final CsvStructureCol MANDATORY_STRING_NAMELESS = CsvStructure.stringCol().optional(false);
      private static final CsvStructureCol OPTIONAL_STRING_NAMELESS = CsvStructure.stringCol().optional(true);
      private static final CsvStructureCol MANDATORY_NUMBER_NAMELESS = CsvStructure.numberCol().optional(false);
      private static final CsvStructureCol OPTIONAL_NUMBER_NAMELESS = CsvStructure.numberCol().optional(true);
      private static final CsvStructureCol MANDATORY_NULL_NAMELESS = CsvStructure.nullCol().optional(false);
      private static final CsvStructureCol OPTIONAL_NULL_NAMELESS = CsvStructure.nullCol().optional(true);
   }

   private enum ColType {
      STRING, NUMBER, NULL
   }

   /**
    * The header keeps one column per tail item, in order, because fromValue never drops an item;
    * only an empty tail is rejected.
    */
   private static CsvStructureHeader headerFromTail(Record tail) {
      final CsvStructureCol[] arr = tail.stream()
            .map(Item::toValue)
            .map(Col::fromValue)
            .map(Col::toStructureCol)
            .toArray(CsvStructureCol[]::new);

      if (arr.length != 0) {
         return CsvStructure.header(arr);
      }
      throw new IllegalArgumentException("Invalid CsvContentMolder structure: " + tail);
   }

}
