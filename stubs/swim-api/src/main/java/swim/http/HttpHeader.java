// Stand-in for the maker's swim.http.HttpHeader.
package swim.http;

public abstract class HttpHeader {

  public abstract String name();

  public abstract String value();

  @Override
  public String toString() {
    return name() + ": " + value();
  }

}
