// Stand-in for the maker's swim.xml.Xml: reads XML documents through the JDK's StAX parser.
package swim.xml;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import swim.codec.Parser;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;

/**
 * Reads XML into structure values. An element becomes a record headed by an attribute named after
 * its tag, whose value is Extant when the element has no XML attributes and otherwise a record of
 * slots (attribute name to text); child elements and non-blank text (trimmed) follow in document
 * order. A document reads as its root element. DTDs and external entities are not supported.
 */
public final class Xml {

  private static final StructureParser STRUCTURE_PARSER = new StructureParser();

  private Xml() {
  }

  /**
   * Parses a whole XML document; malformed input throws IllegalArgumentException.
   */
  public static Value parse(String xml) {
    try {
      final XMLStreamReader reader = newFactory().createXMLStreamReader(new StringReader(xml));
      try {
        return read(reader);
      } finally {
        reader.close();
      }
    } catch (XMLStreamException e) {
      throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
    }
  }

  public static StructureParser structureParser() {
    return STRUCTURE_PARSER;
  }

  private static Value read(XMLStreamReader reader) throws XMLStreamException {
    final Deque<Record> open = new ArrayDeque<>();
    Record root = null;
    while (reader.hasNext()) {
      switch (reader.next()) {
        case XMLStreamConstants.START_ELEMENT:
          final Record element = Record.create().attr(tagName(reader), attributes(reader));
          if (open.isEmpty()) {
            root = element;
          } else {
            open.peek().item(element);
          }
          open.push(element);
          break;
        case XMLStreamConstants.END_ELEMENT:
          open.pop();
          break;
        case XMLStreamConstants.CHARACTERS:
        case XMLStreamConstants.CDATA:
          final String text = reader.getText().trim();
          if (!text.isEmpty() && !open.isEmpty()) {
            open.peek().item(Text.from(text));
          }
          break;
        default:
          break;
      }
    }
    if (root == null) {
      throw new XMLStreamException("No root element");
    }
    return root;
  }

  private static String tagName(XMLStreamReader reader) {
    final String prefix = reader.getPrefix();
    final String name = reader.getLocalName();
    return prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
  }

  private static Value attributes(XMLStreamReader reader) {
    final int count = reader.getAttributeCount();
    if (count == 0) {
      return Value.extant();
    }
    final Record attributes = Record.create(count);
    for (int i = 0; i < count; i += 1) {
      final String prefix = reader.getAttributePrefix(i);
      final String name = reader.getAttributeLocalName(i);
      attributes.slot(prefix == null || prefix.isEmpty() ? name : prefix + ":" + name,
          reader.getAttributeValue(i));
    }
    return attributes;
  }

  // A factory per document: the JDK's factory is not documented as thread-safe.
  private static XMLInputFactory newFactory() {
    final XMLInputFactory factory = XMLInputFactory.newFactory();
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
    factory.setProperty(XMLInputFactory.IS_COALESCING, true);
    return factory;
  }

  /**
   * Hands out the parser that reads XML documents from text or streams.
   */
  public static final class StructureParser {

    private final Parser<Value> documentParser = new Parser<Value>() {
      @Override
      public Value parse(String input) {
        return Xml.parse(input);
      }
    };

    private StructureParser() {
    }

    /**
     * Parses a whole XML document to its root element's record.
     */
    public Parser<Value> documentParser() {
      return documentParser;
    }
  }
}
