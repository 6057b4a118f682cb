// Stand-in for the maker's swim.codec.Debug: a type that writes a developer-readable form of itself.
package swim.codec;

public interface Debug {

  <T> Output<T> debug(Output<T> output);

}
