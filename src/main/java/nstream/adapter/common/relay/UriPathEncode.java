/*
 * Returns the scope's string value as Text, rendered through UriPath.of(...).toString(). It takes
 * no parameters; all input comes from its scope.
 */
package nstream.adapter.common.relay;

import swim.api.agent.AgentContext;
import swim.structure.Item;
import swim.structure.Text;
import swim.uri.UriPath;
import swim.util.Log;

public final class UriPathEncode extends Directive<Text> {

  public UriPathEncode(Directive<?> parent, AgentContext context, Log log, Item scope) {
    super(parent, context, log, scope);
  }

  static UriPathEncode from(Directive<?> parent, AgentContext context, Log log, Item scope) {
    return new UriPathEncode(parent, context, log, scope);
  }

  @Override
  public Text evaluate() {
    return Text.from(UriPath.of(scope.stringValue()).toString());
  }

}
