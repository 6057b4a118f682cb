// Stand-in for the maker's swim.api module: data model, codec, URIs, HTTP and the agent API.
module swim.api {
  exports swim.api;
  exports swim.api.agent;
  exports swim.api.http;
  exports swim.api.lane;
  exports swim.api.ref;
  exports swim.concurrent;
  exports swim.http;
  exports swim.http.header;
  exports swim.codec;
  exports swim.structure;
  exports swim.uri;
  exports swim.util;
}
