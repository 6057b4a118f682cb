/**
 * Library module with features supporting development of Nstream ingresses and other service adapters. See individual
 * package descriptions for more details.
 */
open module nstream.adapter.common {
  // swim.api and swim.recon become readable to every module that requires this one, so types from
  // them in exported signatures need no extra requires.
  requires transitive swim.api;
  requires transitive swim.recon;
  // Not transitive: modules using these formats directly must require them themselves.
  requires swim.json;
  requires swim.csv;
  requires swim.xml;
  requires swim.system;

  exports nstream.adapter.common;                 // Class and interface definitions
  exports nstream.adapter.common.amenity;         // API agent amenity components
  exports nstream.adapter.common.content;         // Factories and helpers for handling external content
  exports nstream.adapter.common.egress;          // Definitions to support outbound data from Swim
  exports nstream.adapter.common.ext;             // Amenities and content assemblers for Swim extensions
  exports nstream.adapter.common.ingress;         // Definitions to support inbound data into Swim
  exports nstream.adapter.common.patches;         // Patches to Swim files
  exports nstream.adapter.common.provision;       // JSON-loadable classes supporting partial assembly of Swim agents
  exports nstream.adapter.common.relay;           // Definitions to support inbound data forwarding
  exports nstream.adapter.common.schedule;        // Definitions to support scheduled tasks and error management
}
