/*
 * Exercises the ingest helpers of two settings-driven ingestor agents and one fetch-and-relay
 * agent on an in-process Host. Metered and Listening read their settings from the "ingressConf"
 * entry of the shared CONF route config and count their cancels. Both pass each event through
 * check, which picks an outcome from the event text. The tests call ingestOrContinue and
 * ingestOrCancel on each agent's own execution, then read message and error counts from its
 * "pulse" lane. Fetching pops one queued entry per fetchThenRelay call, so successive calls walk
 * through a scripted list of outcomes.
 */
package nstream.adapter.common.ingress;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import nstream.adapter.common.DutyException;
import nstream.adapter.common.RelayException;
import nstream.adapter.common.ext.HttpIngressSettings;
import nstream.adapter.common.schedule.DeferrableException;
import org.junit.jupiter.api.Test;
import swim.api.ref.WarpRef;
import swim.recon.Recon;
import swim.structure.Value;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IngestorAgentsTest {

  static final Value CONF = Recon.parse("{ingressConf: @httpIngressSettings{endpointUrl: \"http://feed\"}}");

  /**
   * The event text selects the outcome: "later" raises a deferrable failure, "panic" an
   * IngestPanicException, "bad" an unchecked IllegalArgumentException, and any other text is
   * returned unchanged as a successful ingest.
   */
  static String check(String event) throws DeferrableException {
    if (event.equals("later")) {
      throw new DeferrableException(event);
    } else if (event.equals("panic")) {
      throw new IngestPanicException(event);
    } else if (event.equals("bad")) {
      throw new IllegalArgumentException(event);
    }
    return event;
  }

  static class Metered extends IngestorMetricsAgent<HttpIngressSettings, String> {
    final List<String> ingested = new CopyOnWriteArrayList<>();
    final AtomicInteger cancels = new AtomicInteger();
    /**
     * Written while reception is staged and read by the test thread, hence volatile; the first
     * test compares it with the stage's executor thread.
     */
    volatile Thread receptionThread;

    @Override
    protected HttpIngressSettings parseIngressSettings(Value config) {
      return HttpIngressSettings.form().cast(config);
    }

    @Override
    protected void stageReception() {
      receptionThread = Thread.currentThread();
      loadSettings("ingressConf");
      // The "/unconfigured" route has no config, and this throw is the failed staging that the
      // second test expects to see reported.
      if (ingressSettings == null) {
        throw new IllegalStateException("no ingressConf");
      }
    }

    @Override
    protected void ingest(String event) throws DeferrableException {
      // check runs before add, so a failing event throws before it is recorded and only accepted
      // events appear in the list.
      ingested.add(check(event));
    }

    @Override
    protected void cancel() {
      cancels.incrementAndGet();
    }
  }

  static class Listening extends MessageListenerAgent<HttpIngressSettings, String> {
    final AtomicInteger cancels = new AtomicInteger();

    @Override
    protected HttpIngressSettings parseIngressSettings(Value config) {
      return HttpIngressSettings.form().cast(config);
    }

    @Override
    protected void stageReception() {
      loadSettings("ingressConf");
    }

    @Override
    protected void ingest(String event) throws DeferrableException {
      // The result is discarded; only the exceptions raised by check affect this agent's counts
      // and cancels.
      check(event);
    }

    @Override
    protected void cancel() {
      cancels.incrementAndGet();
    }
  }

  static class Fetching extends IngestingAgent<String> {
    final Queue<String> feed = new ArrayDeque<>();
    final List<String> relayed = new CopyOnWriteArrayList<>();

    @Override
    public void prepareForReception() { }

    @Override
    public String fetch() throws RelayException {
      // remove throws on an empty queue, so a test must queue one entry for every fetchThenRelay
      // call it makes.
      String next = feed.remove();
      if (next.equals("fetch-later")) {
        // The false flag reaches the resulting DutyException as shouldAbortDuty, which is why the
        // first expected flag in the test is false.
        throw new RelayException(next, false);
      } else if (next.equals("fetch-bad")) {
        throw new IllegalStateException(next);
      }
      return next;
    }

    @Override
    public void relayReceiptToSwim(WarpRef agent, String value) throws RelayException {
      if (value.equals("relay-stop")) {
        // The true flag here and the two IllegalStateException cases give the three true flags the
        // test expects after the first.
        throw new RelayException(value, true);
      } else if (value.equals("relay-bad")) {
        throw new IllegalStateException(value);
      }
      relayed.add(value);
    }
  }

  static Host host() {
    // "/metered/:id" is a pattern, so each test opens its own Metered instance while both routes
    // share CONF.
    return new Host().logTo(line -> { }).route("/metered/:id", Metered.class, CONF)
        .route("/listening", Listening.class, CONF);
  }

  static Value pulse(Host host, String node) throws InterruptedException {
    Thread.sleep(2); // the pulse is absent within the millisecond reception was staged
    return host.get(node, "pulse");
  }

  static void assertCounts(Value pulse, long messages, long errors) {
    assertEquals(messages, pulse.get("messageCount").longValue());
    assertEquals(errors, pulse.get("errorCount").longValue());
  }

  @Test
  void ingestorsStageReceptionCountIngestsAndPulseEverySecond() throws Exception {
    try (Host host = host()) {
      Metered metered = (Metered) host.open("/metered/1").get(0);
      Listening listening = (Listening) host.open("/listening").get(0);
      host.awaitIdle();
      assertEquals("http://feed", metered.ingressSettings.endpointUrl());
      assertEquals("http://feed", listening.ingressSettings.endpointUrl());
      List<Thread> agentThread = new CopyOnWriteArrayList<>();
      // Records which thread the stage's executor runs on, so it can be compared with the thread
      // that staged reception.
      metered.stage().execute(() -> agentThread.add(Thread.currentThread()));
      metered.execute(() -> {
        metered.ingestOrContinue("a");
        // "a" succeeds and "later" fails as deferrable, so each agent should end with 2 messages
        // and 1 error.
        metered.ingestOrContinue("later");
      });
      listening.execute(() -> {
        listening.ingestOrCancel("a");
        listening.ingestOrCancel("later");
      });
      List<Value> meteredPulses = new CopyOnWriteArrayList<>();
      List<Value> listeningPulses = new CopyOnWriteArrayList<>();
      host.link("/metered/1", "pulse", meteredPulses::add);
      host.link("/listening", "pulse", listeningPulses::add);
      host.awaitIdle();
      // Staging is expected to run on a thread other than the stage's executor thread.
      assertNotSame(agentThread.get(0), metered.receptionThread);
      // Polls every 5 ms for at least two pulses per agent, failing after 3 s; the second pulse is
      // the one checked.
      long deadline = System.nanoTime() + 3_000_000_000L;
      while (meteredPulses.size() < 2 || listeningPulses.size() < 2) {
        assertTrue(System.nanoTime() < deadline, "no pulse");
        Thread.sleep(5);
      }
      for (Value pulse : List.of(meteredPulses.get(1), listeningPulses.get(1))) {
        assertCounts(pulse, 2, 1);
        // Two messages and one error within the pulse window give rates near 2.0 and 1.0 per
        // second; the deltas allow for timing slack.
        assertEquals(2.0, pulse.get("currentMessageRate").doubleValue(), 0.5);
        assertEquals(1.0, pulse.get("currentErrorRate").doubleValue(), 0.25);
        assertTrue(pulse.get("messageRate").doubleValue() > 0);
      }
      // Closing inside the try means cancel has already run once per agent when the counts are
      // read.
      host.close();
      assertEquals(1, metered.cancels.get());
      assertEquals(1, listening.cancels.get());
    }
  }

  @Test
  void ingestFailuresAreCountedAsErrorsOrCancelIngest() throws Exception {
    // The extra route has no config, so opening it later makes stageReception throw "no
    // ingressConf".
    try (Host host = host().route("/unconfigured", Metered.class)) {
      Metered metered = (Metered) host.open("/metered/2").get(0);
      Listening listening = (Listening) host.open("/listening").get(0);
      host.awaitIdle();
      // Of the six metered calls, "bad" under ingestOrContinue and "later" under ingestOrCancel
      // are the two errors; "panic", the second "bad", "end" and "last" account for the four
      // cancels, and only "last" is ingested.
      metered.execute(() -> {
        metered.ingestOrContinue("bad");
        metered.ingestOrContinue("panic");
        metered.ingestOrCancel("later");
        metered.ingestOrCancel("bad");
        metered.ingestOrCancel("end", false, event -> event.equals("end"));
        metered.ingestOrCancel("last", true, event -> event.equals("last"));
      });
      listening.execute(() -> {
        listening.ingestOrCancel("later");
        listening.ingestOrCancel("bad");
      });
      host.awaitIdle();
      // Failures other than a panic count as errors under ingestOrContinue; a panic cancels.
      // Under ingestOrCancel only deferrable failures count, others cancel; a final event cancels
      // after being ingested only when it is the terminator.
      assertCounts(pulse(host, "/metered/2"), 6, 2);
      assertEquals(List.of("last"), metered.ingested);
      assertEquals(4, metered.cancels.get());
      assertCounts(pulse(host, "/listening"), 2, 1);
      assertEquals(1, listening.cancels.get());
      // Six failures: the four throwing metered events plus "later" and "bad" on the listener.
      assertEquals(6, host.failures().size());

      // Reception that fails to stage reports the failure and never starts the pulse.
      host.open("/unconfigured");
      host.awaitIdle();
      // Index 6 is the first failure after the six counted above.
      assertEquals("no ingressConf", host.failures().get(6).getMessage());
      assertFalse(pulse(host, "/unconfigured").isDefined());
    }
  }

  @Test
  void fetchThenRelayRelaysAndTurnsFailuresIntoDutyExceptions() throws Exception {
    try (Host host = new Host().logTo(line -> { }).route("/fetch", Fetching.class)) {
      Fetching agent = (Fetching) host.open("/fetch").get(0);
      // Five entries script five calls: one success, then one failure of each kind.
      agent.feed.addAll(List.of("a", "fetch-later", "fetch-bad", "relay-stop", "relay-bad"));
      agent.fetchThenRelay();
      assertEquals(List.of("a"), agent.relayed);
      for (boolean abort : new boolean[] {false, true, true, true}) {
        DutyException failure = assertThrows(DutyException.class, agent::fetchThenRelay);
        assertEquals(abort, failure.shouldAbortDuty());
        // fetchDidFail and relayDidFail report the cause to didFail.
        assertEquals(host.failures().get(host.failures().size() - 1), failure.getCause());
      }
      // No failing call adds to the list, including "relay-stop", which throws before add.
      assertEquals(List.of("a"), agent.relayed);
      assertEquals(4, host.failures().size());
    }
  }

}
