/*
 * Content assembler that passes its settings to the ContentAssembler constructor and returns null
 * from contentType, assembleStream and assemble for every input.
 */
package nstream.adapter.common.content;

import java.io.IOException;
import java.io.InputStream;

import nstream.adapter.common.ingress.ContentAssembler;

import swim.structure.Value;

public class CsvTableAssembler extends ContentAssembler {

  public CsvTableAssembler(Value settings) {
    super(settings);
  }

  @Override
  public String contentType() {
    return null;
  }

  @Override
  public Value assembleStream(InputStream decodedStream) throws IOException {
    return null;
  }

  @Override
  public Value assemble(String raw) {
    return null;
  }
}
