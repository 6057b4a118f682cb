// Stand-in for the maker's swim.api.Link: a subscription to a node's lane.
package swim.api;

public interface Link {

}
