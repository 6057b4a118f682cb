/*
 * Runs the stock patches on a Host that collects its log lines, feeding events through the
 * "addEvent" command lane and reading the patches' lanes back. Several patch classes can share one
 * route pattern: the tests stack them on "/sensor/:id" or "/member/:id", with a GroupPatch at
 * "/group/:id" that members report to. send waits for the host to go idle after each command, so
 * every assertion sees all earlier events applied in order.
 */
package nstream.adapter.common.patches;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import swim.recon.Recon;
import swim.structure.Value;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PatchesTest {

  /**
   * An instance field, so each test method starts with an empty log and its line counts cover only
   * that test.
   */
  final List<String> log = new CopyOnWriteArrayList<>();

  Host host() {
    return new Host().logTo(log::add).route("/group/:id", GroupPatch.class);
  }

  static void send(Host host, String nodeUri, String event) {
    host.command(nodeUri, "addEvent", Recon.parse(event));
    host.awaitIdle();
  }

  @Test
  void patchesKeepTheLatestEventAHistoryByTimeAndLogEachEvent() {
    // $ts selects each event's time key and $temp its stored value; maxHistorySize 2 caps the
    // history at two entries.
    try (Host host = host()
        .route("/sensor/:id", LatestValuePatch.class)
        .route("/sensor/:id", HistoryPatch.class,
            Recon.parse("{extractEpochMillisFromEvent: $ts, extractValueFromEvent: $temp, maxHistorySize: 2}"))
        .route("/sensor/:id", EventReceivePatch.class)) {
      send(host, "/sensor/7", "{ts: 30, temp: 3}");
      send(host, "/sensor/7", "{ts: 10, temp: 1}");
      send(host, "/sensor/7", "{ts: 20, temp: 2}");
      // latest follows arrival order rather than time: the third event (ts 20) wins even though ts
      // 30 is newer.
      assertEquals(Recon.parse("{ts: 20, temp: 2}"), host.get("/sensor/7", "latest"));
      // History is keyed by ts; with a cap of two after 30, 10 and 20 arrive, the oldest key 10 is
      // gone.
      assertEquals(Recon.parse("{20: 2, 30: 3}"), host.get("/sensor/7", "history"));
      // One trace line is expected per addEvent command, three in all.
      assertEquals(3, log.stream()
          .filter(line -> line.startsWith("TRACE /sensor/7: (EventReceivePatch) /sensor/7.addEvent#onCommand(): value=")).count());
    }
  }

  static class RecentHistoryPatch extends HistoryPatch {
    @Override
    protected boolean shouldDropOldEntry(Map.Entry<Long, Value> entry) {
      // Drops keys below 20; with no size cap configured, only this override trims the history, so
      // ts 10 is removed and 20 and 30 remain.
      return entry.getKey() < 20;
    }
  }

  @Test
  void historyDropsTheOldEntriesASubclassSelects() {
    try (Host host = host().route("/sensor/:id", RecentHistoryPatch.class,
        Recon.parse("{extractEpochMillisFromEvent: $ts, extractValueFromEvent: $temp}"))) {
      send(host, "/sensor/7", "{ts: 30, temp: 3}");
      send(host, "/sensor/7", "{ts: 10, temp: 1}");
      send(host, "/sensor/7", "{ts: 20, temp: 2}");
      assertEquals(Recon.parse("{20: 2, 30: 3}"), host.get("/sensor/7", "history"));
    }
  }

  @Test
  void staticMembersJoinAtStartAndTheGroupFollowsTheirLatestValue() {
    try (Host host = host()
        .route("/member/:id", LatestValuePatch.class)
        .route("/member/:id", MemberPatch.class, Recon.parse("{groupUri: \"/group/all\"}"))) {
      // Opening both members before any event lets them join the static "/group/all" at start.
      host.open("/member/1");
      host.open("/member/2");
      send(host, "/member/1", "5");
      send(host, "/member/2", "7");
      send(host, "/member/1", "6");
      // The group's "agents" lane maps each member URI to its latest value; member 1's 6 has
      // replaced its 5.
      assertEquals(Recon.parse("{\"/member/1\": 6, \"/member/2\": 7}"), host.get("/group/all", "agents"));
    }
  }

  @Test
  void dynamicMembersMoveToTheGroupTheirEventsName() {
    try (Host host = host()
        .route("/member/:id", LatestValuePatch.class)
        .route("/member/:id", MemberPatch.class, Recon.parse("{groupUriPattern: \"/group/:id\", extractGroup: $site}"))) {
      send(host, "/member/1", "{site: a, v: 1}");
      send(host, "/member/2", "{site: a, v: 2}");
      assertEquals(Recon.parse("{\"/member/1\": {site: a, v: 1}, \"/member/2\": {site: a, v: 2}}"), host.get("/group/a", "agents"));
      send(host, "/member/1", "{site: b, v: 3}");
      send(host, "/member/1", "{site: b, v: 4}");
      // Member 1's move to site b removes it from /group/a.
      assertEquals(Recon.parse("{\"/member/2\": {site: a, v: 2}}"), host.get("/group/a", "agents"));
      assertEquals(Recon.parse("{\"/member/1\": {site: b, v: 4}}"), host.get("/group/b", "agents"));
      // Three joins: member 1 and member 2 into a, then member 1 into b; the repeated b event does
      // not join again.
      assertEquals(3, log.stream().filter(line -> line.contains(".joinGroup#onCommand()")).count());
      send(host, "/member/1", "{v: 5}");
      // An event without a site leaves member 1 in no group, so /group/b ends empty.
      assertEquals(Recon.parse("{}"), host.get("/group/b", "agents"));
    }
  }

}
