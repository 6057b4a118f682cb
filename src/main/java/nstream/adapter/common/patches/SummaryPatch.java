/*
 * Serves an HTTP GET endpoint that snapshots the contents of the value and map lanes on the agents
 * in this agent's context, and returns them as JSON or Recon. The request handler rejects other
 * methods and builds one Record through laneSummaryStructure, which visits each agent view and
 * adds a slot per lane. It then hands that Record to buildResponse. The response format comes from
 * the first Accept header, chosen by quality weight and then by a fixed JSON-over-Recon
 * preference, with JSON as the fallback.
 */
package nstream.adapter.common.patches;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import swim.api.Lane;
import swim.api.SwimLane;
import swim.api.agent.AbstractAgent;
import swim.api.agent.Agent;
import swim.api.http.HttpLane;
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

public class SummaryPatch extends AbstractAgent
{

  /**
   * Any request body is decoded as JSON, but the handler below uses only the request's method and
   * headers.
   */
  @SwimLane("api/laneSummary")
  protected HttpLane<?> apiLaneSummary = this.<Object>httpLane()
      .decodeRequest(this::apiLaneSummaryDecodeRequest)  // cannot infer type correctly without `<Object>...`
      .doRespond(request -> {
        // Any method other than GET is answered with 405 before any lane is read.
        if (!HttpMethod.GET.equals(request.method()))
        {
          return HttpResponse.create(HttpStatus.METHOD_NOT_ALLOWED);
        }

        Value snapshot = laneSummaryStructure();
        return buildResponse(snapshot, request);
      });

  @SuppressWarnings("unchecked")
  protected Decoder<Object> apiLaneSummaryDecodeRequest(HttpRequest<?> request)
  {
    // Json's document parser yields a decoder of Value, so the cast goes through Decoder<?> to
    // reach Decoder<Object>, which Java does not allow in one step. The body is read as UTF-8.
    return (Decoder<Object>) (Decoder<?>) Utf8.decodedParser(Json.structureParser().documentParser());
  }

  /**
   * Records will be keyed by Lane URI string, like /unit/foo, a {@link ValueLane} mapped to its
   * last value, or a {@link MapLane} with each key-value entry being a Record with "key" and
   * "value" slots.
   *
   * Clients of this operation would have to formulate a Form to read the contents correctly.
   *
   * @return Structure mapping lane URI to lane contents
   */
  protected Record laneSummaryStructure()
  {
    Record result = Record.empty();

    List<Agent> agents = this.agentContext().agents();

    for (Agent agent : agents)
    {
      // Each agent's context is cast to AgentView to reach its lane bindings. If several agents
      // have a lane under the same URI, only the last one written remains, because updated
      // replaces an existing slot with that key.
      result = appendLaneSummaryForAgent((AgentView) agent.agentContext(), result);
    }

    return result;
  }

  private Record appendLaneSummaryForAgent(AgentView view, Record result)
  {
    Map<Uri, LaneBinding> map = view.lanes();

    // A null or empty lane map leaves result unchanged.
    if (map != null && !map.isEmpty())
    {
      for (Map.Entry<Uri, LaneBinding> entry : map.entrySet())
      {
        Lane lane = entry.getValue().getLaneView(view);

        // Only map and value lanes are summarized; HTTP lanes such as api/laneSummary, and any
        // other lane kind, are skipped silently.
        if (lane instanceof MapLane)
        {
          result = appendMapLaneSummary((MapLane<?, ?>) lane,
              entry.getKey().toString(),
              result
          );
        }
        else if (lane instanceof ValueLane)
        {
          result = appendValueLaneSummary((ValueLane<?>) lane,
              entry.getKey().toString(),
              result
          );
        }
      }
    }

    return result;
  }

  private static Record appendMapLaneSummary(MapLane<?, ?> lane, String name, Record result)
  {
    @SuppressWarnings("unchecked")
    Form<Object> uncheckedKeyForm = (Form<Object>) lane.keyForm();
    @SuppressWarnings("unchecked")
    Form<Object> uncheckedValueForm = (Form<Object>) lane.valueForm();

    // The size is only a capacity hint, and each entry is appended as an unkeyed item. Example: a
    // lane named counts holding a→1 yields counts: {data: {{key: "a", value: 1}}}.
    Record inner = Record.create(lane.size());
    for (Map.Entry<?, ?> laneEntry : lane.entrySet())
    {
      // The lane's own forms turn each Java key and value back into structure. The casts to
      // Form<Object> are needed because the wildcard form types do not accept the entry's Object
      // key and value.
      inner = inner.item(Record.create(2).slot("key", uncheckedKeyForm.mold(laneEntry.getKey()).toValue())
          .updated("value", uncheckedValueForm.mold(laneEntry.getValue()).toValue()));
    }
    // Map lane contents sit under a data slot, while value lanes map straight to their value, so
    // readers must handle both shapes.
    return result.updated(name, Record.create(1).slot("data", inner));
  }

  private static Record appendValueLaneSummary(ValueLane<?> lane, String name, Record result)
  {
    @SuppressWarnings("unchecked")
    Form<Object> uncheckedForm = (Form<Object>) lane.valueForm();

    return result.updated(name, uncheckedForm.mold(lane.get()).toValue());
  }

  // contract with endpoint definition
  protected final HttpResponse<?> buildResponse(Value structure, HttpRequest<?> request)
  {
    // fromRequest never yields EMPTY, so the body is JSON or Recon text with the matching media
    // type.
    final ContentTypeNegotiation negotiation = ContentTypeNegotiation.fromRequest(request);
    return HttpResponse.create(HttpStatus.OK)
        .body(negotiation.serializer.apply(structure), negotiation.mediaType);
  }

  private enum ContentTypeNegotiation
  {
    JSON(Json::toString, MediaType.applicationJson(), 0),
    RECON(Recon::toString, MediaType.applicationXRecon(), 1),
    EMPTY(Item::toString, MediaType.textPlain(), Integer.MAX_VALUE); // marks that no supported media range matched

    private final Function<Value, String> serializer;
    private final MediaType mediaType;
    private final int precedence; // lower is more desirable, meaning JSON is ideal

    ContentTypeNegotiation(Function<Value, String> serializer, MediaType mediaType, int precedence)
    {
      this.serializer = serializer;
      this.mediaType = mediaType;
      this.precedence = precedence;
    }

    /**
     * Picks the supported range with the highest weight and breaks equal weights by precedence.
     * Example: for "application/x-recon;q=0.9, application/json;q=0.9", the first range selects
     * RECON (0.9 > 0). The second then selects JSON, since the weights are equal and precedence 0
     * beats 1. EMPTY is returned if no range names a json, recon or x-recon subtype.
     */
    private static ContentTypeNegotiation fromMediaRanges(Collection<MediaRange> ranges)
    {
      ContentTypeNegotiation result = EMPTY;

      float bestQuality = 0f; // lowest allowed quality value
      for (MediaRange range : ranges)
      {
        final float candidateQuality = range.weight();

        // Lower weights are skipped outright, while equal weights still go on to the tie-break.
        if (candidateQuality < bestQuality)
        {
          continue;
        }

        final ContentTypeNegotiation candidate;
        switch (range.subtype())
        {
          // applicationJson
          case "json":
            candidate = JSON;
            break;
          // applicationXRecon
          case "recon":
          case "x-recon":
            candidate = RECON;
            break;

          default:
            candidate = EMPTY;
        }

        // check the compatible media-range type's pre-defined precedence
        boolean candidateBreaksTie =
            candidateQuality == bestQuality && candidate.precedence < result.precedence;

        // EMPTY candidates never replace the result or raise bestQuality, so an unsupported range
        // with a higher weight does not hide a supported one with a lower weight.
        if (candidate != EMPTY
          && (candidateQuality > bestQuality || candidateBreaksTie))
        {
          bestQuality = candidateQuality;
          result = candidate;
        }
      }

      return result;
    }

    private static ContentTypeNegotiation fromRequest(HttpRequest<?> request)
    {
      ContentTypeNegotiation result = EMPTY;

      // Only the first Accept header is consulted; any later ones are ignored.
      for (HttpHeader header : request.headers())
      {
        if (header instanceof AcceptHeader)
        {
          result = fromMediaRanges(((AcceptHeader) header).mediaRanges());
          break;
        }
      }

      // With no Accept header, or no supported range in it, JSON is the default.
      return result == EMPTY ? JSON : result;
    }


  }
}
