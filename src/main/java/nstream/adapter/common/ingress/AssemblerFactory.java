/*
 * Turns raw message content into Swim Values, choosing a parser by a content-type key, and through
 * decodeStream can unwrap gzip or deflate content-encoding first. The assemble overloads handle
 * plain, recon and json inline. Any other type is looked up among the ContentAssembler instances
 * registered by type, and an unregistered type raises IllegalArgumentException. The
 * assembleContent helpers take a byte array, ByteBuffer, String or Text, send it down the matching
 * path, and return extant for null.
 */
package nstream.adapter.common.ingress;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import swim.codec.Utf8;
import swim.json.Json;
import swim.recon.Recon;
import swim.structure.Text;
import swim.structure.Value;

/**
 * Factory class for assembling Value representations of consumed messages, based on content-encoding and content-type
 * identifiers.
 */
public class AssemblerFactory {

    /**
     * Keyed by each assembler's contentType(), so a later registration for the same type replaces
     * the earlier one. Entries keyed plain, recon or json are never reached by assemble, because
     * those types are matched before the lookup.
     */
    protected final Map<String, ContentAssembler> contentAssemblers = new HashMap<>();
    protected final Map<String, Function<InputStream, InputStream>> streamDecoders = new HashMap<>();

    public void registerContentAssembler(ContentAssembler contentAssembler) {
        contentAssemblers.put(contentAssembler.contentType(), contentAssembler);
    }

    /**
     * A null content type yields extant here without reading the bytes, whereas the String
     * overload treats a null type as plain text.
     */
    public Value assemble(final byte[] content, final String contentType) throws AssemblyException {
        if (contentType == null) {
            return Value.extant();
        } else if ("plain".equals(contentType)) {
            return Text.from(new String(content, StandardCharsets.UTF_8));
        } else if ("recon".equals(contentType)) {
            return Recon.parse(new String(content, StandardCharsets.UTF_8));
        } else if ("json".equals(contentType)) {
            return Json.parse(new String(content, StandardCharsets.UTF_8));
        }
        return assemblerForContent(contentType).assembleBytes(content);
    }

    public Value assemble(final String content, final String contentType) throws AssemblyException {
        if (content == null) {
            return Value.extant();
        } else if (contentType == null || "plain".equals(contentType)) {
            return Text.from(content);
        } else if ("recon".equals(contentType)){
            return Recon.parse(content);
        } else if ("json".equals(contentType)){
            return Json.parse(content);
        }
        return assemblerForContent(contentType).assemble(content);
    }

    /**
     * Recon and json are parsed straight off the stream as UTF-8, so the payload is never held as
     * one String; plain reads all bytes first. A null content type falls through to the
     * registered-assembler lookup.
     */
    public Value assemble(final InputStream content, final String contentType) throws AssemblyException, IOException {
        if (content == null) {
            return Value.extant();
        } else if ("plain".equals(contentType)) {
            return Text.from(new String(content.readAllBytes(), StandardCharsets.UTF_8));
        } else if ("recon".equals(contentType)) {
            return Utf8.read(content, Recon.structureParser().blockParser());
        } else if ("json".equals(contentType)) {
            return Utf8.read(content, Json.structureParser().documentParser());
        }
        return assemblerForContent(contentType).assembleStream(content);
    }

    /**
     * Helper method for assembling Values from arbitrary objects of a known type of {byte[], ByteBuffer,
     * String, Text}.
     */
    public static Value assembleContent(final Object obj, final ContentAssembler contentAssembler) throws AssemblyException {
        if (obj == null) {
            return Value.extant();
        } else if (obj instanceof byte[]) {
            return contentAssembler.assembleBytes((byte[]) obj);
        }else if (obj instanceof ByteBuffer) {
            // Decoding consumes the buffer's remaining bytes and moves its position to its limit,
            // so a second call on the same buffer sees nothing unless it is rewound first.
            return contentAssembler.assemble(StandardCharsets.UTF_8.decode((ByteBuffer) obj).toString());
        } else if (obj instanceof String) {
            return contentAssembler.assemble((String) obj);
        } else if (obj instanceof Text) {
            return contentAssembler.assemble(((Text) obj).stringValue());
        }
        throw new IllegalArgumentException(obj + " of type " + obj.getClass().getName() +
                    " unable to be assembled by ContentAssembler with contentType " + contentAssembler.contentType() +
                    "; consider using a custom ValueAssembler");
    }

    /**
     * Helper method for assembling Values from arbitrary objects of a known type of {byte[], ByteBuffer,
     * String, Text, Value}.
     */
    public Value assembleContent(final Object obj, final String contentType) throws AssemblyException {
        if (obj == null) {
            return Value.extant();
        } else if (obj instanceof byte[]) {
            return assemble((byte[]) obj, contentType);
        }else if (obj instanceof ByteBuffer) {
            return assemble(StandardCharsets.UTF_8.decode((ByteBuffer) obj).toString(), contentType);
        } else if (obj instanceof String) {
            return assemble((String) obj, contentType);
        } else if (obj instanceof Text) {
            return assemble(((Text) obj).stringValue(), contentType);
        } else if (obj instanceof Value) {
            // An already built Value is returned as is and the content type is ignored; the static
            // variant has no such case and throws for a Value.
            return (Value)obj;
        }
        throw new IllegalArgumentException(obj + " of type " + obj.getClass().getName() +
                " unable to be assembled under contentType " + contentType +
                "; consider using a custom ValueAssembler");
    }

    /**
     * Only registered assemblers are found, and the built-in plain, recon and json types are not
     * in the map, so asking for them here throws.
     */
    public ContentAssembler assemblerForContent(final String contentType) {
        final ContentAssembler contentAssembler = contentAssemblers.get(contentType);
        if (contentAssembler == null) {
            throw new IllegalArgumentException("Unsupported content type " + contentType);
        }
        return contentAssembler;
    }

    /**
     * Wraps the stream in a decompressor for gzip or deflate; any other encoding, null included,
     * returns the same stream. GZIPInputStream reads the gzip header when it is constructed, so a
     * bad header fails here with IOException.
     */
    public InputStream decodeStream(final InputStream stream, final String contentEncoding) throws IOException {
        if ("gzip".equals(contentEncoding)) {
            return new GZIPInputStream(stream);
        } else if ("deflate".equals(contentEncoding)) {
            return new InflaterInputStream(stream);
        }
        return stream;
    }

}
