/*
 * Marker type for ingress-side adapter settings that adds no members.
 */
package nstream.adapter.common.ingress;

import nstream.adapter.common.AdapterSettings;

public interface IngressSettings extends AdapterSettings {
}
