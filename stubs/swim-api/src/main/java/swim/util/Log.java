// Stand-in for the maker's swim.util.Log: a sink for leveled log messages.
package swim.util;

public interface Log {

  void trace(Object message);

  void debug(Object message);

  void info(Object message);

  void warn(Object message);

  void error(Object message);

}
