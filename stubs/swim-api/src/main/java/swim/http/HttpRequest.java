// Stand-in for the maker's swim.http.HttpRequest: a method and headers.
package swim.http;

import java.util.List;

/**
 * Holds only a method and headers, while the library's requests also carry a URI, version and
 * entity.
 */
public final class HttpRequest<T> {

  private final HttpMethod method;
  private final List<HttpHeader> headers;

  private HttpRequest(HttpMethod method, List<HttpHeader> headers) {
    this.method = method;
    this.headers = List.copyOf(headers);
  }

  public static <T> HttpRequest<T> create(HttpMethod method, List<HttpHeader> headers) {
    return new HttpRequest<>(method, headers);
  }

  public HttpMethod method() {
    return method;
  }

  public List<HttpHeader> headers() {
    return headers;
  }

}
