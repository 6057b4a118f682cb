// Stand-in for the maker's swim.api.SwimLane: marks an agent field as a lane bound under a URI.
package swim.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SwimLane {

  /** The lane URI, relative to the agent's node. */
  String value();

}
