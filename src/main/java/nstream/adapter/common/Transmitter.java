/*
 * Empty interface that declares no methods for implementers to provide.
 */
package nstream.adapter.common;

public interface Transmitter {


}
