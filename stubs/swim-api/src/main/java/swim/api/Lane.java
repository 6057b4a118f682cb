// Stand-in for the maker's swim.api.Lane: the common type of every lane an agent binds.
package swim.api;

public interface Lane {
}
