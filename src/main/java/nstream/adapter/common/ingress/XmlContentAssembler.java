/*
 * Registers under the xml content type and parses XML into Values with the Swim XML document
 * parser.
 */
package nstream.adapter.common.ingress;

import java.io.IOException;
import java.io.InputStream;

import swim.codec.Utf8;
import swim.structure.Value;
import swim.xml.Xml;

public class XmlContentAssembler extends ContentAssembler {

    public XmlContentAssembler(Value config) {
        super(config);
    }

    @Override
    public String contentType() {
        return "xml";
    }

    @Override
    public Value assembleStream(InputStream decodedStream) throws IOException {
        // Decodes the stream as UTF-8 while parsing, without first collecting it into a String.
        return Utf8.read(decodedStream, Xml.structureParser().documentParser());
    }

    @Override
    public Value assemble(String raw) {
        return Xml.parse(raw);
    }
}
