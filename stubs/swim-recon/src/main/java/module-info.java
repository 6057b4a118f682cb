// Stand-in for the maker's swim.recon module.
module swim.recon {
  requires transitive swim.api;
  exports swim.recon;
}
