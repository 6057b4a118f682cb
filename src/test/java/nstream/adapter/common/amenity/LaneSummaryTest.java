/*
 * Checks the lane-summary HTTP endpoint served at SummaryAmenity.SUMMARY_LANE_URI. Sensor nodes
 * get latest and history lanes from two patches, and a site node has a SummaryPatch beside a
 * LatestValuePatch. Each test builds the same host and fetches the summary as JSON or Recon
 * according to the Accept header, which the last test varies to check how the reply format is
 * chosen.
 */
package nstream.adapter.common.amenity;

import java.util.Map;

import nstream.adapter.common.patches.HistoryPatch;
import nstream.adapter.common.patches.LatestValuePatch;
import nstream.adapter.common.patches.SummaryPatch;
import org.junit.jupiter.api.Test;
import swim.http.HttpMethod;
import swim.http.HttpResponse;
import swim.http.HttpStatus;
import swim.http.MediaType;
import swim.json.Json;
import swim.recon.Recon;
import swim.structure.Value;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LaneSummaryTest {

  static final String LANE = SummaryAmenity.SUMMARY_LANE_URI;

  static Host host() {
    final Host host = new Host().logTo(line -> { })
        .route("/sensor/:id", LatestValuePatch.class)
        .route("/sensor/:id", HistoryPatch.class, Recon.parse("{extractEpochMillisFromEvent: $ts}"))
        .route("/site/:id", SummaryPatch.class)
        .route("/site/:id", LatestValuePatch.class);
    // Events arrive out of time order: latest keeps the last command received, ts 1000, while
    // history is keyed by ts and lists 1000 before 2000.
    host.command("/sensor/7", "addEvent", Recon.parse("{ts: 2000, temp: 22}"));
    host.command("/sensor/7", "addEvent", Recon.parse("{ts: 1000, temp: 21.5}"));
    host.command("/site/1", "addEvent", Recon.parse("{temp: 5}"));
    host.awaitIdle();
    return host;
  }

  static void assertSummary(Host host, String nodeUri, Value expected) {
    // A null Accept and application/json both give JSON; the Recon reply must parse to the same
    // value, and POST is refused with 405.
    for (String accept : new String[] {null, "application/json"}) {
      final HttpResponse<?> json = host.http(nodeUri, LANE, HttpMethod.GET, accept);
      assertEquals(HttpStatus.OK, json.status());
      assertEquals(MediaType.applicationJson(), json.contentType());
      assertEquals(expected, Json.parse(json.body()));
    }
    final HttpResponse<?> recon = host.http(nodeUri, LANE, HttpMethod.GET, "application/x-recon");
    assertEquals(MediaType.applicationXRecon(), recon.contentType());
    assertEquals(expected, Recon.parse(recon.body()));
    assertEquals(HttpStatus.METHOD_NOT_ALLOWED, host.http(nodeUri, LANE, HttpMethod.POST, null, "{}").status());
  }

  @Test
  void nstreamAgentSummarizesEveryValueAndMapLaneOfItsNode() {
    try (Host host = host()) {
      assertSummary(host, "/sensor/7", Recon.parse("{latest: {ts: 1000, temp: 21.5}, "
          + "history: {data: {{key: 1000, value: {ts: 1000, temp: 21.5}}, {key: 2000, value: {ts: 2000, temp: 22}}}}}"));
    }
  }

  @Test
  void summaryPatchSummarizesTheAgentsBesideIt() {
    try (Host host = host()) {
      assertSummary(host, "/site/1", Recon.parse("{latest: {temp: 5}}"));
    }
  }

  @Test
  void acceptWeightsThenPrecedenceChooseTheFormat() {
    // The highest q wins; at equal weight JSON is chosen over Recon; an unsupported type is passed
    // over for a lower-weighted application/recon, answered as application/x-recon; with nothing
    // supported, the reply is JSON.
    final Map<String, MediaType> choices = Map.of(
        "application/x-recon, application/json;q=0.5", MediaType.applicationXRecon(),
        "application/x-recon, application/json", MediaType.applicationJson(),
        "text/html, application/recon;q=0.1", MediaType.applicationXRecon(),
        "text/html", MediaType.applicationJson());
    try (Host host = host()) {
      for (String nodeUri : new String[] {"/sensor/7", "/site/1"}) {
        choices.forEach((accept, type) ->
            assertEquals(type, host.http(nodeUri, LANE, HttpMethod.GET, accept).contentType(), nodeUri + " " + accept));
      }
    }
  }

}
