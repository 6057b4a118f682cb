/*
 * Agent that records each addEvent command into a map lane keyed by epoch milliseconds and trims
 * the map after every update. The key and the stored value come from optional Selector props,
 * falling back to the current clock time and the whole event; subclasses can override those
 * defaults and shouldDropOldEntry. Trimming drops entries from the low end of the map, that is,
 * the smallest keys.
 */
package nstream.adapter.common.patches;

import java.util.Map;

import nstream.adapter.common.NstreamAgent;

import swim.api.SwimLane;
import swim.api.lane.CommandLane;
import swim.api.lane.MapLane;
import swim.structure.Selector;
import swim.structure.Value;

public class HistoryPatch extends NstreamAgent {

  @SwimLane("history")
  protected MapLane<Long, Value> history = this.<Long, Value>mapLane()
      .didUpdate((key, newValue, oldValue) -> {
        trace("(HistoryPatch) " + nodeUri() + ".history#didUpdate(): key=" + key + ", newValue=" + newValue
            + ", oldValue=" + oldValue);

        // Runs inside didUpdate, so every put, including one that overwrites an existing key,
        // triggers a trim pass over the whole map.
        clearUnwantedHistory();
      })
      .didDrop((lower) -> info("(HistoryPatch) " + nodeUri() + ".history#didDrop(): lower=" + lower));

  @SwimLane("addEvent")
  protected CommandLane<Value> addEvent = this.<Value>commandLane()
      .onCommand(v -> {
        trace("(HistoryPatch) " + nodeUri() + ".addEvent#onCommand(): value=" + v);
        // Under the default clock key, two events in the same millisecond share a key, so the
        // later one replaces the earlier.
        history.put(extractEpochMillisFromEvent(v), extractValueFromEvent(v));
      });

  protected long extractEpochMillisFromEvent(Value event) {
    final Value extractDef = getProp("extractEpochMillisFromEvent");
    // Only a distinct Selector prop is evaluated; an absent prop or one of another kind falls back
    // to the default.
    if (extractDef.isDistinct() && extractDef instanceof Selector) {
      return extractDef.evaluate(event).longValue();
    }
    return defaultExtractEpochMillisFromEvent(event);
  }

  protected long defaultExtractEpochMillisFromEvent(Value event) {
    return System.currentTimeMillis();
  }

  protected Value extractValueFromEvent(Value event) {
    final Value extractDef = getProp("extractValueFromEvent");
    if (extractDef.isDistinct() && extractDef instanceof Selector) {
      return extractDef.evaluate(event).toValue();
    }
    return defaultExtractValueFromEvent(event);
  }

  protected Value defaultExtractValueFromEvent(Value event) {
    return event;
  }

  protected boolean shouldDropOldEntry(Map.Entry<Long, Value> entry) {
    return false;
  }

  protected int maxHistorySize() {
    return getProp("maxHistorySize").intValue(Integer.MAX_VALUE);
  }

  /**
   * Remove history.
   */
  protected void clearUnwantedHistory() {
    int dropCount = 0;
    for (Map.Entry<Long, Value> entry : history.entrySet()) {
      if (shouldDropOldEntry(entry)) {
        dropCount++;
      }
    }

    // Takes whichever is larger: the excess over the size cap or the count of flagged entries.
    // With size 12, cap 10 and 3 flagged, the 3 smallest keys are dropped. Flagged entries only
    // contribute a count. With no maxHistorySize prop, the cap is Integer.MAX_VALUE, so only
    // flagged entries count (zero by default).
    dropCount = Math.max(history.size() - maxHistorySize(), dropCount);
    history.drop(dropCount);
  }

  @Override
  public void didStart() {
    info("(HistoryPatch) " + nodeUri() + ": didStart");
  }
}
