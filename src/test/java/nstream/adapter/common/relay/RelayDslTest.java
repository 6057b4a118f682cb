/*
 * Runs the ingress relay DSL against JSON content and checks where its commands land. Each test
 * gets a fresh Host with LatestValuePatch and HistoryPatch on "/sensor/:id" and an
 * EventReceivePatch agent at "/relay/x" whose context issues the commands. relay parses a Recon
 * schema, assembles the JSON as content and hands both to AdapterUtils.ingressDslRelay. Results
 * are read from each sensor's "latest" lane once the host is idle, and errors from the log lines
 * labeled with /relay/x.
 */
package nstream.adapter.common.relay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nstream.adapter.common.AdapterUtils;
import nstream.adapter.common.patches.EventReceivePatch;
import nstream.adapter.common.patches.HistoryPatch;
import nstream.adapter.common.patches.LatestValuePatch;
import nstream.adapter.common.schedule.DeferrableException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import swim.api.agent.AbstractAgent;
import swim.api.agent.AgentContext;
import swim.recon.Recon;
import swim.structure.Num;
import swim.structure.Record;
import swim.structure.Text;
import swim.structure.Value;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RelayDslTest {

  final List<String> log = new CopyOnWriteArrayList<>();
  Host host;
  AgentContext context;

  @BeforeEach
  void open() {
    host = new Host().logTo(log::add)
        .route("/sensor/:id", LatestValuePatch.class)
        .route("/sensor/:id", HistoryPatch.class)
        .route("/relay/:id", EventReceivePatch.class);
    // Commands are sent through this agent's context, so errors the DSL logs carry the /relay/x
    // label that logged matches.
    context = ((AbstractAgent) host.open("/relay/x").get(0)).agentContext();
  }

  @AfterEach
  void close() {
    host.close();
  }

  void relay(String schema, String json) throws Exception {
    AdapterUtils.ingressDslRelay(Recon.parse(schema), context, AdapterUtils.assembleContent(json, "json"));
  }

  Value latest(String nodeUri) {
    // Waits for idle first so commands already sent have been applied before the lane is read.
    host.awaitIdle();
    return host.get(nodeUri, "latest");
  }

  boolean logged(String text) {
    return log.stream().anyMatch(line -> line.startsWith("ERROR /relay/x: [ERROR] /relay/x: ") && line.contains(text));
  }

  @Test
  void ingressDslRelayCommandsTheNodeAndLaneTheMessageNames() throws Exception {
    // $id and $temp pick fields from the message: nodeUri becomes /sensor/7 and the value 21.5.
    relay("@command {nodeUri: \"/sensor/$id\", laneUri: \"addEvent\", value: $temp}", "{\"id\": 7, \"temp\": 21.5}");
    assertEquals(Num.from(21.5), latest("/sensor/7"));
  }

  @Test
  void commandFallsBackToAddEventAndTheScopeAndPrefersTheComplexUri() throws Exception {
    // The first command omits laneUri and value, so addEvent receives the whole message; the
    // second has an empty laneUri and a complexNodeUri whose path encoding turns "a b/c" into
    // "a%20b%2Fc".
    relay("{@command {nodeUri: \"/sensor/$id\"}, @command {nodeUri: \"/sensor/x\", laneUri: \"\", "
        + "complexNodeUri: {\"/sensor/\", @uriPathEncode($name)}, valueLiteral: lit}}", "{\"id\": 8, \"name\": \"a b/c\"}");
    assertEquals(Recon.parse("{id: 8, name: \"a b/c\"}"), latest("/sensor/8"));
    assertEquals(Text.from("lit"), latest("/sensor/a%20b%2Fc"));
    // Its plain nodeUri was ignored because the same command also gave a complexNodeUri.
    assertFalse(latest("/sensor/x").isDefined());
  }

  @Test
  void foreachCommandsOncePerItemChildByChild() throws Exception {
    final String readings = "{\"readings\": [{\"id\": 1, \"temp\": 20}, {\"id\": 2, \"temp\": 22}]}";
    // foreach makes each array item the scope, so $id and $temp are read per reading.
    relay("@foreach($readings) {@command {nodeUri: \"/sensor/$id\", value: $temp}}", readings);
    assertEquals(Num.from(20), latest("/sensor/1"));
    assertEquals(Num.from(22), latest("/sensor/2"));
    // Without a context the commands are only logged, which shows their order.
    final List<Object> dryRun = new ArrayList<>();
    // A null context only logs each command; the order shows each child runs over all items before
    // the next child: ids 1 and 2, then temps 20 and 22.
    DslInterpret.interpret(null, LabeledLog.forUniform("dry", dryRun::add),
        (Record) Recon.parse("@foreach($readings) {{@command {nodeUri: \"/s\", value: $id}, @command {nodeUri: \"/s\", value: $temp}}}"),
        AdapterUtils.assembleContent(readings, "json"));
    assertEquals(List.of("[TRACE] dry: Would command 1 to /s:addEvent", "[TRACE] dry: Would command 2 to /s:addEvent",
        "[TRACE] dry: Would command 20 to /s:addEvent", "[TRACE] dry: Would command 22 to /s:addEvent"), dryRun);
  }

  @Test
  void ifRunsOnlyTheChosenBranchAndNeedsABooleanCondition() throws Exception {
    final String schema = "@if {condition: $ok, then: @command {nodeUri: \"/sensor/$id\", value: $temp}, "
        + "else: @command {nodeUri: \"/sensor/$id\", valueLiteral: off}}";
    relay(schema, "{\"id\": 1, \"ok\": true, \"temp\": 5}");
    relay(schema, "{\"id\": 2, \"ok\": false, \"temp\": 5}");
    // "yes" is not a boolean and a missing $ok is undefined; each logs an error and neither branch
    // sends anything.
    relay(schema, "{\"id\": 3, \"ok\": \"yes\", \"temp\": 5}");
    relay(schema, "{\"id\": 4, \"temp\": 5}");
    assertEquals(Num.from(5), latest("/sensor/1"));
    assertEquals(Text.from("off"), latest("/sensor/2"));
    assertFalse(latest("/sensor/3").isDefined());
    assertFalse(latest("/sensor/4").isDefined());
    assertTrue(logged("does not yield boolean"));
    assertTrue(logged("Evaluated undefined condition"));
  }

  @Test
  void substringCutsUrisAndValuesByItsBounds() throws Exception {
    // Bounds are half-open [lower, upper): on "abcdef", upper 3 gives "abc" for the node and lower
    // 3 gives "def" for the value.
    relay("@command {complexNodeUri: {\"/sensor/\", @substring($code) {upper: 3}}, value: @substring($code) {lower: 3}}",
        "{\"code\": \"abcdef\"}");
    // The number 12345 is cut as its text "12345", and [1,3) gives "23".
    relay("@command {nodeUri: \"/sensor/$code\", value: @substring($code) {lower: 1, upper: 3}}", "{\"code\": 12345}");
    assertEquals(Text.from("def"), latest("/sensor/abc"));
    assertEquals(Text.from("23"), latest("/sensor/12345"));
  }

  @Test
  void failingDirectiveIsLoggedAndStopsTheRest() throws Exception {
    // [4,2) is unsuitable, so command b fails and is logged, command c after it is never sent,
    // while a before it already was.
    relay("{@command {nodeUri: \"/sensor/a\", value: 1}, @command {nodeUri: \"/sensor/b\", value: @substring($code) {lower: 4, upper: 2}}, "
        + "@command {nodeUri: \"/sensor/c\", value: 3}}", "{\"code\": \"abcdef\"}");
    // An object scope has no string form, so substring fails and nothing reaches /sensor/d.
    relay("@command {nodeUri: \"/sensor/d\", value: @substring($code)}", "{\"code\": {\"x\": 1}}");
    assertEquals(Num.from(1), latest("/sensor/a"));
    assertFalse(latest("/sensor/b").isDefined());
    assertFalse(latest("/sensor/c").isDefined());
    assertFalse(latest("/sensor/d").isDefined());
    assertTrue(logged("Unsuitable bounds [4,2) provided for scope abcdef"));
    assertTrue(logged("Could not interpret Command{"));
    assertTrue(logged("does not have a String representation"));
  }

  @Test
  void ingressDslRelayRefusesAndWrapsWhatCannotBeInterpreted() throws Exception {
    // A bare string is not a directive record, so the relay is refused with a DeferrableException.
    assertThrows(DeferrableException.class, () -> relay("\"@command\"", "{}"));
    final DeferrableException unknown = assertThrows(DeferrableException.class,
        () -> relay("{@command {nodeUri: \"/sensor/e\", value: 5}, @bogus {}}", "{}"));
    assertInstanceOf(UnsupportedOperationException.class, unknown.getCause());
    assertEquals(Num.from(5), latest("/sensor/e"));
    final DeferrableException missing = assertThrows(DeferrableException.class,
        () -> relay("@command {nodeUri: \"/sensor/$missing\"}", "{}"));
    assertInstanceOf(RuntimeException.class, missing.getCause());
    assertTrue(logged("Failed to evaluate nodeUri against"));
  }

}
