/*
 * Checks two egress base agents. Publishing maps a snapshot string straight to a message,
 * publishes by returning its length as the acknowledgement and fails on an empty string, so
 * publishAsync's handoff to uponPublish and its failure reporting can be seen. Publisher loads
 * HttpIngressSettings from its egressConf prop in didStart, and its publish methods do nothing.
 */
package nstream.adapter.common.egress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nstream.adapter.common.DutyException;
import nstream.adapter.common.ext.HttpIngressSettings;
import org.junit.jupiter.api.Test;
import swim.recon.Recon;
import swim.structure.Value;
import swim.system.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PublishingAgentsTest {

  static class Publishing extends PublishingAgent<String, String, Integer> {
    /**
     * A concurrent list, since acknowledgements may be added from the host's threads while the
     * test reads.
     */
    final List<Integer> acks = new CopyOnWriteArrayList<>();

    @Override
    protected String createPublishable(String snapshot) {
      return snapshot;
    }

    @Override
    protected Integer publish(String message) throws DutyException {
      // A non-aborting DutyException on empty input, so the host records a failure and no
      // acknowledgement is added.
      if (message.isEmpty()) {
        throw new DutyException("nothing to publish", false);
      }
      return message.length();
    }

    @Override
    protected void uponPublish(Integer ack) {
      acks.add(ack);
    }
  }

  static class Publisher extends PublisherAgent<HttpIngressSettings, String> {
    @Override
    public void didStart() {
      loadSettings("egressConf");
    }

    @Override
    protected HttpIngressSettings parseEgressSettings(Value prop) {
      return HttpIngressSettings.form().cast(prop);
    }

    @Override
    protected void publish(Value message) { }

    @Override
    protected void publish(String message) { }

    @Override
    protected void stagePublication() { }
  }

  @Test
  void publishAsyncHandsTheAcknowledgementToUponPublish() {
    try (Host host = new Host().logTo(line -> { }).route("/publish", Publishing.class)) {
      Publishing agent = (Publishing) host.open("/publish").get(0);
      // hello acknowledges with its length 5; the empty string fails, so acks holds one entry and
      // host.failures one exception.
      agent.publishAsync("hello");
      agent.publishAsync("");
      host.awaitIdle();
      assertEquals(List.of(5), agent.acks);
      assertEquals("nothing to publish", host.failures().get(0).getMessage());
      assertEquals(1, host.failures().size());
    }
  }

  @Test
  void publisherLoadsItsSettingsFromAProp() {
    // The @httpIngressSettings tag matches what the form's cast reads; didStart's loadSettings
    // finds the record under the key egressConf.
    Value props = Recon.parse("{egressConf: @httpIngressSettings{endpointUrl: \"http://sink\", pollIntervalMillis: 5}}");
    try (Host host = new Host().route("/publisher", Publisher.class, props)) {
      Publisher agent = (Publisher) host.open("/publisher").get(0);
      assertEquals("http://sink", agent.egressSettings.endpointUrl());
      assertEquals(5L, agent.egressSettings.pollIntervalMillis());
    }
  }

}
