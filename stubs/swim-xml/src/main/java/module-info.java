// Stand-in for the maker's swim.xml module, handing on to the JDK's java.xml.
module swim.xml {
  requires transitive swim.api;
  requires java.xml;
  exports swim.xml;
}
