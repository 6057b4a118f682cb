// Stand-in for the maker's swim.http.HttpStatus.
package swim.http;

/**
 * Only five statuses, unlike the library's much larger set.
 */
public enum HttpStatus {
  OK(200, "OK"),
  BAD_REQUEST(400, "Bad Request"),
  NOT_FOUND(404, "Not Found"),
  METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
  INTERNAL_SERVER_ERROR(500, "Internal Server Error");

  private final int code;
  private final String phrase;

  HttpStatus(int code, String phrase) {
    this.code = code;
    this.phrase = phrase;
  }

  @Override
  public String toString() {
    return code + " " + phrase;
  }
}
