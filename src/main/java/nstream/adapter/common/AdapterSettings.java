package nstream.adapter.common;

import swim.codec.Debug;

/**
 * Marker interface for adapter settings objects.
 */
public interface AdapterSettings extends Debug {
}
