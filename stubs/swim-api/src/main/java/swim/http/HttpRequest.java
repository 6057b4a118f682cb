// Stand-in for the maker's swim.http.HttpRequest: a method, headers and a decoded body.
package swim.http;

import java.util.List;

public final class HttpRequest<T> {

  private final HttpMethod method;
  private final List<HttpHeader> headers;
  private final T payload;

  private HttpRequest(HttpMethod method, List<HttpHeader> headers, T payload) {
    this.method = method;
    this.headers = List.copyOf(headers);
    this.payload = payload;
  }

  public static <T> HttpRequest<T> create(HttpMethod method, List<HttpHeader> headers) {
    return new HttpRequest<>(method, headers, null);
  }

  public HttpMethod method() {
    return method;
  }

  public List<HttpHeader> headers() {
    return headers;
  }

  /** The decoded body, or null when the request had none. */
  public T payload() {
    return payload;
  }

  public HttpRequest<T> withPayload(T payload) {
    return new HttpRequest<>(method, headers, payload);
  }

}
