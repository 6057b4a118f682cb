// Stand-in for the maker's swim.system module: lane bindings, agent views and an in-process host.
module swim.system {
  requires transitive swim.api;
  exports swim.system;
  exports swim.system.agent;
}
