// Stand-in for the maker's swim.api.http.HttpLane: a lane that answers HTTP requests.
package swim.api.http;

import java.util.function.Function;
import swim.api.Lane;
import swim.codec.Decoder;
import swim.http.HttpRequest;
import swim.http.HttpResponse;

public interface HttpLane<V> extends Lane {

  /** Gives the decoder for a request's body. */
  HttpLane<V> decodeRequest(Function<HttpRequest<V>, Decoder<V>> decodeRequest);

  HttpLane<V> doRespond(Function<HttpRequest<V>, HttpResponse<?>> doRespond);

}
