// Stand-in for the maker's swim.api module: data model, codec, URIs, HTTP and the agent API.
module swim.api {
  exports swim.codec;
  exports swim.structure;
  exports swim.uri;
  exports swim.util;
}
