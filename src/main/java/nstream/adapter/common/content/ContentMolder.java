package nstream.adapter.common.content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import swim.codec.Utf8;
import swim.json.Json;
import swim.recon.Recon;
import swim.structure.Record;
import swim.structure.Value;
import swim.xml.Xml;

/**
 * Parses and molds ingress messages into a SWIM {@code Value} representation.
 */
public abstract class ContentMolder {


   // Abstract Interface ===============================================================

   /**
    * Parses and molds a {@code Value} from {@code msg}.
    * @param msg an ingress message.
    * @return the molded {@code Value} representation.
    */
   public abstract Value mold(String msg);

   /**
    * Parses and molds a {@code Value} from a {@code byte[]} by decoding bytes into a
    * UTF-8 {@code String}.
    * @param msg an ingress message.
    * @return the molded {@code Value} representation.
    */
   public Value mold(byte[] msg) {
      // Bytes are always decoded as UTF-8; malformed sequences become replacement characters, not
      // errors.
      return this.mold(new String(msg, StandardCharsets.UTF_8));
   }

   /**
    * Parses and molds a {@code Value} from a byte stream.
    * @param msgStream a byte stream ingress message.
    * @return the molded {@code Value} representation.
    */
   public abstract Value mold(InputStream msgStream) throws IOException;




   // Predefined Molders ============================================================

   /**
    * Molds ingress messages as {@code JSON}.
    */
   public static final ContentMolder JSON = new ContentMolder() {

      @Override
      public Value mold(String msg) {
         return Json.parse(msg);
      }

      @Override
      public Value mold(InputStream msgStream) throws IOException {
         // JSON streams use the single-value parser.
         return Utf8.read(msgStream, Json.structureParser().valueParser());
      }
   };

   /**
    * Molds ingress messages as {@code Recon}.
    */
   public static final ContentMolder RECON = new ContentMolder() {

      @Override
      public Value mold(String msg) {
         return Recon.parse(msg);
      }

      @Override
      public Value mold(InputStream msgStream) throws IOException {
         // Recon streams use the block parser, so a stream may hold several top-level items.
         return Utf8.read(msgStream, Recon.structureParser().blockParser());
      }
   };

   /**
    * Molds ingress messages as {@code XML}.
    */
   public static final ContentMolder XML = new ContentMolder() {

      @Override
      public Value mold(String msg) {
         return Xml.parse(msg);
      }

      @Override
      public Value mold(InputStream msgStream) throws IOException {
         // XML streams are read as a whole document.
         return Utf8.read(msgStream, Xml.structureParser().documentParser());
      }
   };




   // User-defined Molder Cast ============================================================

   /**
    * Optionally create a {@code ContentMolder} from a {@code Value} {@code moldSettings}.
    * @param moldSettings Value specification of a {@code Molder} instance.
    * @return the casted Molder if settings match an ensconced {@code Molder} type.
    */
   public static ContentMolder cast(Value moldSettings) {
      // Absent, Extant and non-record settings yield null rather than throwing.
      if (moldSettings == null || !moldSettings.isDistinct() || !(moldSettings instanceof Record)) {
         return null;
      }

      // Only the head decides the molder, e.g.
      // "@molder(\"nstream.adapter.common.content.CsvRowMolder\")". A head without a key gives a
      // null header and so a null result.
      final String header = moldSettings.head().key().stringValue(null);
      final String moldClass = moldSettings.head().toValue().stringValue(null);

      try {
         // The named class needs a public constructor taking the whole settings Value. A
         // constructor that throws comes back wrapped in InvocationTargetException and ends as
         // null. A loaded class that is not a ContentMolder throws ClassCastException, which this
         // catch does not cover.
         return ("molder".equals(header) && moldClass != null) ?
               (ContentMolder) Class.forName(moldClass)
                     .getConstructor(Value.class).newInstance(moldSettings) :
               null;
      } catch (ReflectiveOperationException e) {
         e.printStackTrace();
         return null;
      }
   }

}
