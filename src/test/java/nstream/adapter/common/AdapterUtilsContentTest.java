/*
 * Checks how AdapterUtils turns raw content into Swim values and back. assembleContent is fed
 * strings, byte arrays, ByteBuffers and InputStreams, some compressed and unwrapped by
 * decodeStream, for json, recon, xml and plain types, and must give the same value from each
 * source; unregistered types and unknown objects throw. A CSV assembler built from a
 * @valueAssembler record is exercised directly and through assemble, and messageDismantle writes
 * values back to text.
 */
package nstream.adapter.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import nstream.adapter.common.ingress.ContentAssembler;
import nstream.adapter.common.ingress.ValueAssembler;
import org.junit.jupiter.api.Test;
import swim.recon.Recon;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AdapterUtilsContentTest {

  /**
   * JSON arrays become records and JSON null becomes the value-less slot none:, which is the shape
   * every JSON source must produce.
   */
  static final String JSON = "{\"id\": 7, \"tags\": [\"a\", \"b\"], \"ok\": true, \"none\": null}";
  static final Value EXPECTED = Recon.parse("{id: 7, tags: {a, b}, ok: true, none:}");
  static final String XML = "<sensor id=\"7\"><temp>21.5</temp></sensor>";
  /**
   * XML attributes become the tag's attribute record and element text stays a string, so 21.5 is
   * text, not a number.
   */
  static final Value EXPECTED_XML = Recon.parse("@sensor(id: \"7\") {@temp {\"21.5\"}}");

  static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Compresses into memory with gzip or zlib deflate, so decodeStream must be given the matching
   * encoding name to read it back.
   */
  static InputStream encoded(String s, boolean gzip) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Closing the compressor in try-with-resources finishes the compressed stream before
    // toByteArray; reading before close could give truncated data.
    try (OutputStream z = gzip ? new GZIPOutputStream(out) : new DeflaterOutputStream(out)) {
      z.write(bytes(s));
    }
    return new ByteArrayInputStream(out.toByteArray());
  }

  @Test
  void assembleContentReadsEveryTypeFromEverySource() throws Exception {
    assertEquals(EXPECTED, AdapterUtils.assembleContent(JSON, "json"));
    // The (Object) cast makes overload resolution pick the Object-taking variant instead of one
    // typed for the argument.
    assertEquals(EXPECTED, AdapterUtils.assembleContent((Object) bytes(JSON), "json"));
    assertEquals(EXPECTED, AdapterUtils.assembleContent(ByteBuffer.wrap(bytes(JSON)), "json"));
    assertEquals(EXPECTED, AdapterUtils.assembleContent(AdapterUtils.decodeStream(encoded(JSON, true), "gzip"), "json"));
    assertEquals(EXPECTED, AdapterUtils.assembleContent(Recon.toString(EXPECTED), "recon"));
    assertEquals(EXPECTED, AdapterUtils.assembleContent(
        AdapterUtils.decodeStream(encoded(Recon.toString(EXPECTED), false), "deflate"), "recon"));
    assertEquals(EXPECTED_XML, AdapterUtils.assembleContent(XML, "xml"));
    assertEquals(EXPECTED_XML, AdapterUtils.assembleContent((Object) bytes(XML), "xml"));
    assertEquals(EXPECTED_XML, AdapterUtils.assembleContent(new ByteArrayInputStream(bytes(XML)), "xml"));
    // Plain content yields the text itself as Text, whether it arrives as a String, a stream or an
    // existing Text.
    assertEquals(Text.from("hi"), AdapterUtils.assembleContent("hi", "plain"));
    assertEquals(Text.from("hi"), AdapterUtils.assembleContent(new ByteArrayInputStream(bytes("hi")), "plain"));
    assertEquals(Text.from("hi"), AdapterUtils.assembleContent((Object) Text.from("hi"), "plain"));
  }

  @Test
  void assembleContentRefusesUnregisteredTypesAndUnknownObjects() {
    // csv and avro are not accepted content types, and an Integer is not accepted as a json
    // source, so all three throw IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> AdapterUtils.assembleContent("a,b", "csv"));
    assertThrows(IllegalArgumentException.class, () -> AdapterUtils.assembleContent((Object) bytes("a"), "avro"));
    assertThrows(IllegalArgumentException.class, () -> AdapterUtils.assembleContent((Object) 5, "json"));
  }

  @Test
  void assembleContentWithoutTypeConvertsDirectly() throws Exception {
    // With a null type no parsing happens: an Integer becomes its Value and the string {} stays
    // Text; an existing Record comes back as the same instance even with json; a null stream gives
    // extant; decodeStream with a null encoding returns the stream itself.
    assertEquals(Value.fromObject(5), AdapterUtils.assembleContent((Object) 5, (String) null));
    assertEquals(Text.from("{}"), AdapterUtils.assembleContent("{}", (String) null));
    Record record = Record.create().slot("a", 1);
    assertSame(record, AdapterUtils.assembleContent((Object) record, "json"));
    assertEquals(Value.extant(), AdapterUtils.assembleContent((InputStream) null, "json"));
    InputStream plain = new ByteArrayInputStream(bytes("x"));
    assertSame(plain, AdapterUtils.decodeStream(plain, null));
  }

  @Test
  void configuredCsvValueAssemblerAssemblesRows() throws Exception {
    // The @valueAssembler attribute names the CsvRowAssembler class; the body lists columns in
    // order, the first named id and typed number, the second just named name.
    Value settings = Recon.parse("@valueAssembler(\"nstream.adapter.common.content.CsvRowAssembler\")"
        + " {@col(\"id\") {type: number}, \"name\"}");
    ValueAssembler<String> assembler = ValueAssembler.create(settings);
    assertEquals(Recon.parse("{id: 7, name: ann}"), assembler.assemble("7,ann"));
    assertEquals(Recon.parse("{id: 8, name: bo}"), AdapterUtils.assemble(bytes("8,bo"), assembler));
    ContentAssembler content = ContentAssembler.create(settings);
    // The empty second field leaves out the name slot, giving only id 9.
    assertEquals(Recon.parse("{id: 9}"), content.assembleStream(new ByteArrayInputStream(bytes("9,"))));
    // With a null assembler, assemble wraps the string as Text.
    assertEquals(Text.from("raw"), AdapterUtils.assemble("raw", null));
  }

  @Test
  void valueAssemblerCreateGivesNullForOtherSettings() {
    // create gives null rather than throwing for a @molder tag, an unknown class name, or absent
    // settings.
    assertNull(ValueAssembler.create(Recon.parse("@molder(\"nstream.adapter.common.content.CsvRowAssembler\") {\"a\"}")));
    assertNull(ValueAssembler.create(Recon.parse("@valueAssembler(\"no.such.Assembler\")")));
    assertNull(ValueAssembler.create(Value.absent()));
  }

  @Test
  void messageDismantleWritesEachType() throws Exception {
    Value value = Recon.parse("{id: 7, name: ann}");
    // json and recon round-trip through messageDismantle; a number with a null type prints as 7, a
    // Text comes back as its bare string even for type JSON in upper case, and xml throws
    // UnsupportedOperationException.
    assertEquals(value, AdapterUtils.assembleContent(AdapterUtils.messageDismantle(value, "json"), "json"));
    assertEquals(value, Recon.parse(AdapterUtils.messageDismantle(value, "recon")));
    assertEquals("7", AdapterUtils.messageDismantle(Value.fromObject(7), null));
    assertEquals("x", AdapterUtils.messageDismantle(Text.from("x"), "JSON"));
    assertThrows(UnsupportedOperationException.class, () -> AdapterUtils.messageDismantle(value, "xml"));
  }

}
