// Stand-in for the maker's swim.concurrent.Stage: where an agent's work runs.
package swim.concurrent;

import java.util.concurrent.Executor;

public interface Stage extends Executor {

  TaskRef task(AbstractTask task);

}
