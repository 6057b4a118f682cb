// Stand-in for the maker's swim.http.header.AcceptHeader.
package swim.http.header;

import java.util.ArrayList;
import java.util.List;
import swim.http.HttpHeader;
import swim.http.MediaRange;

public final class AcceptHeader extends HttpHeader {

  private final List<MediaRange> mediaRanges;

  public AcceptHeader(List<MediaRange> mediaRanges) {
    this.mediaRanges = List.copyOf(mediaRanges);
  }

  /** Reads a header value such as "application/x-recon, application/json;q=0.5". */
  public static AcceptHeader parse(String value) {
    List<MediaRange> ranges = new ArrayList<>();
    for (String range : value.split(",")) {
      if (!range.isBlank()) {
        ranges.add(MediaRange.parse(range));
      }
    }
    return new AcceptHeader(ranges);
  }

  public List<MediaRange> mediaRanges() {
    return mediaRanges;
  }

}
