// Stand-in for the maker's swim.http.HttpHeader.
package swim.http;

public abstract class HttpHeader {

}
