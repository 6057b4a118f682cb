// Stand-in for the maker's swim.http.HttpMethod.
package swim.http;

public enum HttpMethod {
  GET, POST
}
