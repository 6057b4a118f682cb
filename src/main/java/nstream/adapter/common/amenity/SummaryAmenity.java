/*
 * Serves a snapshot of lane state over HTTP GET. It walks every agent in the runtime's agent
 * context and, for each map or value lane, adds a slot named by the lane URI. A value lane holds
 * its molded value, a map lane holds a data record of key/value pairs, and other lane types are
 * left out. The record is serialized as JSON or Recon according to the request's Accept header.
 */
package nstream.adapter.common.amenity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import swim.api.Lane;
import swim.api.agent.AbstractAgent;
import swim.api.agent.Agent;
import swim.api.lane.MapLane;
import swim.api.lane.ValueLane;
import swim.codec.Decoder;
import swim.codec.Utf8;
import swim.http.HttpHeader;
import swim.http.HttpMethod;
import swim.http.HttpRequest;
import swim.http.HttpResponse;
import swim.http.HttpStatus;
import swim.http.MediaRange;
import swim.http.MediaType;
import swim.http.header.AcceptHeader;
import swim.json.Json;
import swim.recon.Recon;
import swim.structure.Form;
import swim.structure.Item;
import swim.structure.Record;
import swim.structure.Value;
import swim.system.LaneBinding;
import swim.system.agent.AgentView;
import swim.uri.Uri;

public class SummaryAmenity
{
  public static final String SUMMARY_LANE_URI = "api/laneSummary";

  private final AbstractAgent runtime;

  public SummaryAmenity(AbstractAgent runtime)
  {
    this.runtime = runtime;
  }

  @SuppressWarnings("unchecked")
  public Decoder<Object> apiLaneSummaryDecodeRequest(HttpRequest<?> request)
  {
    // Parses a request body as a UTF-8 JSON document; the double cast through Decoder<?> is needed
    // because the parser is not typed as Decoder<Object>.
    return (Decoder<Object>) (Decoder<?>) Utf8.decodedParser(Json.structureParser().documentParser());
  }

  public HttpResponse<?> apiLaneSummaryDoRespond(HttpRequest<?> request)
  {
    if (!HttpMethod.GET.equals(request.method()))
    {
      return HttpResponse.create(HttpStatus.METHOD_NOT_ALLOWED);
    }

    Value snapshot = laneSummaryStructure();
    return buildResponse(snapshot, request);
  }



  protected Record laneSummaryStructure()
  {
    Record result = Record.empty();

    List<Agent> agents = runtime.agentContext().agents();
    for (Agent agent : agents)
    {
      AgentView view = (AgentView) agent.agentContext();
      // Each append may return a new record, so the result is reassigned; a lane URI already added
      // by an earlier agent is replaced by the later one.
      result = appendLaneSummaryForAgent(view, result);
    }

    return result;
  }

  private Record appendLaneSummaryForAgent(AgentView view, Record result)
  {
    Map<Uri, LaneBinding> map = view.lanes();
    if (map != null && !map.isEmpty())
    {
      for (Map.Entry<Uri, LaneBinding> entry: map.entrySet())
      {
        Lane lane = entry.getValue().getLaneView(view);
        if (lane instanceof MapLane)
        {
          result = appendMapLaneSummary((MapLane<?, ?>) lane, entry.getKey().toString(), result);
        }
        else if (lane instanceof ValueLane)
        {
          result = appendValueLaneSummary((ValueLane<?>) lane, entry.getKey().toString(), result);
        }
      }
    }
    return result;
  }

  private static Record appendMapLaneSummary(MapLane<?, ?> lane, String name, Record result)
  {
    // The lane's forms are cast to Form<Object> so they can mold its wildcard-typed keys and
    // values.
    @SuppressWarnings("unchecked")
    Form<Object> uncheckedKeyForm = (Form<Object>) lane.keyForm();
    @SuppressWarnings("unchecked")
    Form<Object> uncheckedValueForm = (Form<Object>) lane.valueForm();

    Record inner = Record.create(lane.size());
    for (Map.Entry<?, ?> laneEntry: lane.entrySet())
    {
      // Each entry becomes a two-item record. For example, a lane named stats holding a→1 adds
      // slot stats, whose data record holds one item with key a and value 1.
      inner = inner.item(Record.create(2)
              .slot("key", uncheckedKeyForm.mold(laneEntry.getKey()).toValue())
              .updated("value", uncheckedValueForm.mold(laneEntry.getValue()).toValue()));
    }

    return result.updated(name, Record.create(1).slot("data", inner));
  }

  private static Record appendValueLaneSummary(ValueLane<?> lane, String name, Record result)
  {
    @SuppressWarnings("unchecked")
    Form<Object> uncheckedForm = (Form<Object>) lane.valueForm();
    // The current value is molded with the lane's own form and stored directly under the lane URI,
    // with no data wrapper.
    return result.updated(name, uncheckedForm.mold(lane.get()).toValue());
  }

  protected final HttpResponse<?> buildResponse(Value structure, HttpRequest<?> request)
  {
    ContentTypeNegotiation negotiation = ContentTypeNegotiation.fromRequest(request);
    return HttpResponse.create(HttpStatus.OK)
            .body(negotiation.serializer.apply(structure), negotiation.mediaType);
  }


  private enum ContentTypeNegotiation
  {
    /**
     * A lower precedence wins between equal weights, so JSON beats Recon; EMPTY only marks that
     * nothing matched.
     */
    JSON(Json::toString, MediaType.applicationJson(), 0),
    RECON(Recon::toString, MediaType.applicationXRecon(), 1),
    EMPTY(Item::toString, MediaType.textPlain(), Integer.MAX_VALUE);

    private final Function<Value, String> serializer;
    private final MediaType mediaType;
    private final int precedence;

    ContentTypeNegotiation(Function<Value, String> serializer, MediaType mediaType, int precedence)
    {
      this.serializer = serializer;
      this.mediaType = mediaType;
      this.precedence = precedence;
    }

    private static ContentTypeNegotiation fromMediaRanges(Collection<MediaRange> ranges)
    {
      ContentTypeNegotiation result = EMPTY;
      float bestQuality = 0.0f;

      for (MediaRange range : ranges)
      {
        float candidateQuality = range.weight();
        if (candidateQuality < bestQuality)
        {
          /* Value to identify would have lower quality than current (comparatively 'poorer') best. */
          continue;
        }

        ContentTypeNegotiation candidate;
        // Only the subtype is compared, so any type with subtype json, recon or x-recon counts;
        // every other subtype maps to EMPTY, which is never selected.
        switch (range.subtype())
        {
          case "json":
            candidate = JSON;
            break;
          case "recon":
          case "x-recon":
            candidate = RECON;
            break;
            default:
              candidate = EMPTY;
        }

        // Example: Accept "application/json;q=0.5, application/x-recon;q=0.9" picks RECON by
        // weight, while equal weights for x-recon and json pick JSON, since precedence 0 beats 1.
        boolean candidateBreaksTie = candidateQuality == bestQuality && candidate.precedence < result.precedence;
        if (candidate != EMPTY && (candidateQuality > bestQuality || candidateBreaksTie))
        {
          result = candidate;
          bestQuality = candidateQuality;
        }
      }

      return result;
    }

    private static ContentTypeNegotiation fromRequest(HttpRequest<?> request)
    {
      ContentTypeNegotiation result = EMPTY;
      // Only the first Accept header is read; with no Accept header, or none of its ranges
      // recognized, the result falls back to JSON, so EMPTY is never returned.
      for (HttpHeader header: request.headers())
      {
        if (header instanceof AcceptHeader)
        {
          AcceptHeader acceptHeader = (AcceptHeader) header;
          result = fromMediaRanges(acceptHeader.mediaRanges());
          break;
        }
      }
      return result == EMPTY ? JSON : result;
    }

  }

}
