// Stand-in for the maker's swim.json module, handing on to Jackson.
module swim.json {
  requires transitive swim.api;
  requires com.fasterxml.jackson.databind;
  exports swim.json;
}
