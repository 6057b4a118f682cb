/*
 * Checks that both LabeledLog classes, the common one and the relay one, write lines as [LEVEL]
 * label: message at all six levels. forUniform writes straight to the given consumer.
 * forAgentContext, like an NstreamAgent's own log methods, goes through the host, which adds its
 * own level and node prefix, and uses an [unlabeled-context] label for a context whose node URI is
 * empty.
 */
package nstream.adapter.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import nstream.adapter.common.patches.LatestValuePatch;
import org.junit.jupiter.api.Test;
import swim.api.agent.AgentContext;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;

class LabeledLogTest {

  static final List<String> LEVELS = List.of("TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FAIL");

  @SafeVarargs
  static void logEveryLevel(Consumer<Object>... levels) {
    for (Consumer<Object> level : levels) {
      level.accept("m");
    }
  }

  /**
   * A null hostLabel gives just the LabeledLog line; otherwise the host's prefix is added, so INFO
   * with /unit/a gives INFO /unit/a: [INFO] /unit/a: m.
   */
  static List<String> expected(String hostLabel, String label) {
    final List<String> lines = new ArrayList<>();
    for (String level : LEVELS) {
      lines.add((hostLabel == null ? "" : level + " " + hostLabel + ": ") + "[" + level + "] " + label + ": m");
    }
    return lines;
  }

  @Test
  void uniformLogsPrefixLevelAndLabel() {
    final List<Object> lines = new ArrayList<>();
    final LabeledLog common = LabeledLog.forUniform("/unit/a", lines::add);
    logEveryLevel(common::trace, common::debug, common::info, common::warn, common::error, common::fail);
    final nstream.adapter.common.relay.LabeledLog relay =
        nstream.adapter.common.relay.LabeledLog.forUniform("/unit/a", lines::add);
    logEveryLevel(relay::trace, relay::debug, relay::info, relay::warn, relay::error, relay::fail);
    final List<String> once = expected(null, "/unit/a");
    final List<String> twice = new ArrayList<>(once);
    twice.addAll(once);
    assertEquals(twice, lines);
  }

  @Test
  void agentLogsReachTheHostAtTheirLevelLabeledWithTheNode() {
    final List<String> lines = new CopyOnWriteArrayList<>();
    // A concurrent list, since the host may log from its own threads while the test reads.
    try (Host host = new Host().logTo(lines::add).route("/unit/:id", LatestValuePatch.class).route("", LatestValuePatch.class)) {
      final NstreamAgent agent = (NstreamAgent) host.open("/unit/a").get(0);
      final AgentContext context = agent.agentContext();
      final AgentContext unlabeled = ((NstreamAgent) host.open("").get(0)).agentContext();
      // Startup lines are cleared once the host is idle, so only the 18 lines below, six levels
      // from three loggers, are compared.
      host.awaitIdle();
      lines.clear();
      logEveryLevel(agent::trace, agent::debug, agent::info, agent::warn, agent::error, agent::fail);
      final LabeledLog common = LabeledLog.forAgentContext(context);
      logEveryLevel(common::trace, common::debug, common::info, common::warn, common::error, common::fail);
      final nstream.adapter.common.relay.LabeledLog relay = nstream.adapter.common.relay.LabeledLog.forAgentContext(context);
      logEveryLevel(relay::trace, relay::debug, relay::info, relay::warn, relay::error, relay::fail);
      final List<String> expected = new ArrayList<>();
      for (int i = 0; i < 3; i++) {
        expected.addAll(expected("/unit/a", "/unit/a"));
      }
      assertEquals(expected, lines);
      lines.clear();
      LabeledLog.forAgentContext(unlabeled).info("m");
      nstream.adapter.common.relay.LabeledLog.forAgentContext(unlabeled).info("m");
      // The root route has an empty node URI, so the host prefix has an empty label and LabeledLog
      // puts [unlabeled-context] in its place.
      assertEquals(List.of("INFO : [INFO] [unlabeled-context]: m", "INFO : [INFO] [unlabeled-context]: m"), lines);
    }
  }

}
