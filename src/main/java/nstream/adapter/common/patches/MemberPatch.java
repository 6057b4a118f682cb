/*
 * Agent that registers itself with a group agent by sending joinGroup and leaveGroup commands
 * carrying its own node URI and member lane name. With a groupUri prop it joins once at start.
 * Otherwise, when both the groupUriPattern and extractGroup props exist, each addEvent command
 * yields a group name that is applied to the pattern, and membership moves whenever the resulting
 * URI changes. currentGroupUri holds the group last joined this way.
 */
package nstream.adapter.common.patches;

import nstream.adapter.common.NstreamAgent;

import swim.api.SwimLane;
import swim.api.lane.CommandLane;
import swim.structure.Record;
import swim.structure.Selector;
import swim.structure.Value;
import swim.uri.Uri;
import swim.uri.UriPattern;

public class MemberPatch extends NstreamAgent {

  protected static final Uri JOIN_GROUP_LANE_URI = Uri.parse("joinGroup");
  protected static final Uri LEAVE_GROUP_LANE_URI = Uri.parse("leaveGroup");

  protected Uri currentGroupUri;

  @SwimLane("addEvent")
  protected CommandLane<Value> addEvent = this.<Value>commandLane()
      .onCommand(v -> {
        trace("(MemberPatch) " + nodeUri() + ".addEvent#onCommand(): value=" + v);
      });

  protected String memberLane() {
    // Defaults to latest when the prop is missing.
    return getProp("memberLane").stringValue("latest");
  }

  protected Uri groupUri() {
    String uri = getProp("groupUri").stringValue(null);
    if (uri == null) {
      return null;
    }
    return Uri.parse(uri);
  }

  protected UriPattern groupUriPattern() {
    String uriPattern = getProp("groupUriPattern").stringValue(null);
    if (uriPattern == null) {
      return null;
    }
    return UriPattern.parse(uriPattern);
  }

  protected Value extractGroup() {
    final Value extractDef = getProp("extractGroup");
    if (extractDef.isDistinct() && extractDef instanceof Selector) {
      return extractDef;
    }
    return null;
  }

  protected void handleEvent(Value event) {
    Uri newGroupUri = getGroupUriFromEvent(event);
    // A null result also enters this branch: it leaves the current group, joins nothing and resets
    // currentGroupUri to null. Later null results send no commands, since both URIs are then null.
    if (newGroupUri == null || !newGroupUri.equals(currentGroupUri)) {
      Value payload = createGroupPatchPayload();
      // Leave is sent before join, and both use the same payload.
      leaveGroup(currentGroupUri, payload);
      joinGroup(newGroupUri, payload);
      currentGroupUri = newGroupUri;
    }
  }

  protected Uri getGroupUriFromEvent(Value event) {
    UriPattern groupUriPattern = groupUriPattern();
    if (groupUriPattern == null) {
      return null;
    }
    Value extractDef = extractGroup();
    if (extractDef == null) {
      return null;
    }
    String group = extractDef.evaluate(event).stringValue(null);
    if (group == null) {
      return null;
    }
    // The extracted name fills the pattern's variable; for example, pattern /group/:id with group
    // a yields /group/a.
    return groupUriPattern.apply(group);
  }

  protected Value createGroupPatchPayload() {
    return Record.create(2)
        .slot("uri", Uri.form().mold(nodeUri()).toValue())
        .slot("memberLane", memberLane());
  }

  protected void joinGroup(Uri groupUri, Value value) {
    if (groupUri != null) {
      command(groupUri, JOIN_GROUP_LANE_URI, value);
    }
  }

  protected void leaveGroup(Uri groupUri, Value value) {
    if (groupUri != null) {
      command(groupUri, LEAVE_GROUP_LANE_URI, value);
    }
  }

  @Override
  public void didStart() {
    info("(MemberPatch) " + nodeUri() + ": didStart");
    init();
  }

  protected void init() {
    if (groupUri() != null) {
      // A static groupUri takes precedence, and the pattern props are then ignored.
      initStaticMember();
    } else if (groupUriPattern() != null && extractGroup() != null) {
      initDynamicMember();
    }
  }

  protected void initStaticMember() {
    joinGroup(groupUri(), createGroupPatchPayload());
  }

  protected void initDynamicMember() {
    // Registers handleEvent on addEvent, so only dynamic members follow group changes from
    // incoming events.
    addEvent.onCommand(event -> handleEvent(event));
  }
}
