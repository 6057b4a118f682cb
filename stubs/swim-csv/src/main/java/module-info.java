// Stand-in for the maker's swim.csv module, handing on to Apache commons-csv.
module swim.csv {
  requires transitive swim.api;
  requires org.apache.commons.csv;
  exports swim.csv;
  exports swim.csv.structure;
}
