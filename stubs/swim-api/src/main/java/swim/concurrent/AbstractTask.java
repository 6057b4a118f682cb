// Stand-in for the maker's swim.concurrent.AbstractTask: work a stage runs each time it is cued.
package swim.concurrent;

public abstract class AbstractTask {

  public abstract void runTask();

  /** Advisory: the stand-in's async stage runs every task where it may block. */
  public boolean taskWillBlock() {
    return false;
  }

}
