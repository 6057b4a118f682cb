// Stand-in for the maker's swim.http.HttpResponse: a status with an optional text body.
package swim.http;

public final class HttpResponse<T> {

  private final HttpStatus status;
  private final String body;
  private final MediaType contentType;

  private HttpResponse(HttpStatus status, String body, MediaType contentType) {
    this.status = status;
    this.body = body;
    this.contentType = contentType;
  }

  public static <T> HttpResponse<T> create(HttpStatus status) {
    return new HttpResponse<>(status, null, null);
  }

  /** The same response carrying content of that media type. */
  public HttpResponse<String> body(String content, MediaType mediaType) {
    return new HttpResponse<>(status, content, mediaType);
  }

  public HttpStatus status() {
    return status;
  }

  /** The body text, or null when there is none. */
  public String body() {
    return body;
  }

  /** The body's media type, or null when there is no body. */
  public MediaType contentType() {
    return contentType;
  }

  @Override
  public String toString() {
    return status + (contentType == null ? "" : " " + contentType + " " + body);
  }

}
