/*
 * Checks ContentMolder: the built-in JSON, Recon and XML molders must read the same text from a
 * String, a byte array or a stream, and cast must build a CSV molder only from a @molder record
 * naming a loadable class, giving null otherwise, while the CsvRowMolder constructor throws on bad
 * settings.
 */
package nstream.adapter.common.content;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import swim.recon.Recon;
import swim.structure.Value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ContentMolderTest {

  static final Value EXPECTED = Recon.parse("{id: 7, name: ann}");

  static void assertMolds(ContentMolder molder, String text, Value expected) throws Exception {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    assertEquals(expected, molder.mold(text));
    assertEquals(expected, molder.mold(bytes));
    assertEquals(expected, molder.mold(new ByteArrayInputStream(bytes)));
  }

  @Test
  void moldersReadStringsBytesAndStreams() throws Exception {
    assertMolds(ContentMolder.JSON, "{\"id\": 7, \"name\": \"ann\"}", EXPECTED);
    assertMolds(ContentMolder.RECON, "id: 7\nname: ann", EXPECTED);
    assertMolds(ContentMolder.XML, "<row><id>7</id></row>", Recon.parse("@row {@id {\"7\"}}"));
  }

  @Test
  void castBuildsConfiguredCsvMolders() throws Exception {
    // Columns: id is a mandatory number, name is plain, the third has type null and is dropped,
    // and the fourth is an unnamed number, so 3.5 lands as a bare item.
    ContentMolder molder = ContentMolder.cast(Recon.parse("@molder(\"nstream.adapter.common.content.CsvRowMolder\")"
        + " {@col(\"id\") {type: number, mandatory: true}, \"name\", @col {type: null}, @col {type: number}}"));
    assertMolds(molder, "7,ann,skip,3.5", Recon.parse("{id: 7, name: ann, 3.5}"));
    // Empty name and fourth fields are left out, and the x in the third column is dropped by its
    // null type.
    assertEquals(Recon.parse("{id: 8}"), molder.mold("8,,x,"));
  }

  @Test
  void castRefusesOtherSettings() {
    assertNull(ContentMolder.cast(Recon.parse("@valueAssembler(\"nstream.adapter.common.content.CsvRowMolder\") {\"a\"}")));
    assertNull(ContentMolder.cast(Recon.parse("@molder(\"no.such.Molder\")")));
    assertNull(ContentMolder.cast(Value.extant()));
    // Unlike cast, the constructor throws: here for a @molder record with no columns and for a
    // column list under another tag.
    assertThrows(IllegalArgumentException.class, () -> new CsvRowMolder(Recon.parse("@molder(\"x\")")));
    assertThrows(IllegalArgumentException.class, () -> new CsvRowMolder(Recon.parse("@other {\"a\"}")));
  }

}
