/*
 * A ValueAssembler over strings that names the content type it registers under and can parse
 * straight from a stream; byte input defaults to UTF-8 decoding, then assemble(String).
 */
package nstream.adapter.common.ingress;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import swim.structure.Value;

public abstract class ContentAssembler extends ValueAssembler<String> {

    public ContentAssembler(Value settings) {
        super(settings);
    }

    public abstract String contentType();

    public abstract Value assembleStream(InputStream content) throws AssemblyException, IOException;

    public Value assembleBytes(byte[] content) throws AssemblyException {
        return assemble(new String(content, StandardCharsets.UTF_8));
    }

    public static ContentAssembler create(Value settings) {
        // A null result passes the cast, but a configured class that is not a ContentAssembler
        // fails with ClassCastException.
        return (ContentAssembler) ValueAssembler.<String>create(settings);
    }

}
