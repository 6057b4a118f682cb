// Runs the library's patches on the in-process host stand-in: relays JSON sensor events to
// /sensor/:id nodes, which keep their latest value and history and join a /site/:id group.
import java.util.List;
import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.patches.GroupPatch;
import nstream.adapter.common.patches.HistoryPatch;
import nstream.adapter.common.patches.LatestValuePatch;
import nstream.adapter.common.patches.MemberPatch;
import swim.api.agent.AgentContext;
import swim.http.HttpMethod;
import swim.http.HttpResponse;
import swim.recon.Recon;
import swim.structure.Value;
import swim.system.Host;

public class SensorExample {

  public static void main(String[] args) throws Exception {
    try (Host host = new Host()) {
      // Keeps warnings, errors and failures of the host's log; drops trace, debug and info lines.
      host.logTo(line -> {
        if (line.matches("(?s)(WARN|ERROR|FAIL) .*")) {
          System.out.println("log: " + line);
        }
      });

      // Routes and props, as a server configuration would give them.
      host.route("/sensor/:id", LatestValuePatch.class)
          .route("/sensor/:id", HistoryPatch.class,
              Recon.parse("{maxHistorySize: 3, extractEpochMillisFromEvent: $ts}"))
          .route("/sensor/:id", MemberPatch.class,
              Recon.parse("{groupUriPattern: \"/site/:id\", extractGroup: $site}"))
          .route("/site/:id", GroupPatch.class);

      // The relay schema: command each event to its sensor's addEvent lane.
      Value schema = Recon.parse("@command {nodeUri: \"/sensor/$id\", laneUri: \"addEvent\"}");

      List<String> messages = List.of(
          "{\"id\": 1, \"site\": \"north\", \"ts\": 1000, \"temp\": 20.5}",
          "{\"id\": 2, \"site\": \"south\", \"ts\": 1000, \"temp\": 18.0}",
          "{\"id\": 1, \"site\": \"north\", \"ts\": 2000, \"temp\": 21.0}",
          "{\"id\": 1, \"site\": \"north\", \"ts\": 3000, \"temp\": 21.5}",
          "{\"id\": 2, \"site\": \"north\", \"ts\": 2000, \"temp\": 18.5}",
          "{\"id\": 1, \"site\": \"north\", \"ts\": 4000, \"temp\": 22.0}");

      // The relay runs in an agent's context: that of the first agent of /sensor/1.
      AgentContext context = host.open("/sensor/1").get(0).agentContext();
      for (String json : messages) {
        Value message = AdapterUtils.assembleContent(json, "json");
        AdapterUtils.ingressDslRelay(schema, context, message);
      }
      host.awaitIdle();

      for (String sensor : List.of("/sensor/1", "/sensor/2")) {
        System.out.println(sensor + " latest:  " + host.get(sensor, "latest"));
        System.out.println(sensor + " history: " + host.get(sensor, "history"));
      }
      for (String site : List.of("/site/north", "/site/south")) {
        System.out.println(site + " agents: " + host.get(site, "agents"));
      }
      HttpResponse<?> response = host.http("/sensor/1", "api/laneSummary", HttpMethod.GET, "application/json");
      System.out.println("GET /sensor/1 api/laneSummary: " + response.body());
      if (!host.failures().isEmpty()) {
        throw new IllegalStateException("host failures: " + host.failures());
      }
    }
  }
}
