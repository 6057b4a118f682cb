// Part of the stand-in for the maker's server: the HTTP lane the host binds.
package swim.system;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import swim.api.http.HttpLane;
import swim.codec.Decoder;
import swim.http.HttpHeader;
import swim.http.HttpMethod;
import swim.http.HttpRequest;
import swim.http.HttpResponse;
import swim.http.HttpStatus;
import swim.http.MediaType;

final class HttpLaneModel<V> extends LaneModel implements HttpLane<V> {

  private volatile Function<HttpRequest<V>, Decoder<V>> decodeRequest;
  private volatile Function<HttpRequest<V>, HttpResponse<?>> doRespond;

  HttpLaneModel(AgentModel owner) {
    super(owner);
  }

  @Override
  public HttpLane<V> decodeRequest(Function<HttpRequest<V>, Decoder<V>> decodeRequest) {
    this.decodeRequest = decodeRequest;
    return this;
  }

  @Override
  public HttpLane<V> doRespond(Function<HttpRequest<V>, HttpResponse<?>> doRespond) {
    this.doRespond = doRespond;
    return this;
  }

  /**
   * Called on the host thread. A body is decoded with the lane's decoder (400 if that fails); a
   * failing doRespond goes to the agent's didFail and gives 500.
   */
  HttpResponse<?> respond(HttpMethod method, List<HttpHeader> headers, String body) {
    HttpRequest<V> request = HttpRequest.create(method, headers);
    try {
      if (body != null && decodeRequest != null) {
        Decoder<V> decoder = decodeRequest.apply(request);
        decoder.decode(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
      }
    } catch (IOException | RuntimeException error) {
      return HttpResponse.create(HttpStatus.BAD_REQUEST).body(error.toString(), MediaType.textPlain());
    }
    try {
      if (doRespond == null) {
        throw new IllegalStateException("HTTP lane has no doRespond");
      }
      return doRespond.apply(request);
    } catch (RuntimeException | Error error) {
      owner.didFail(error);
      return HttpResponse.create(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

}
