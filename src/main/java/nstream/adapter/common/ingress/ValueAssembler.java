/*
 * Builds a Value from one ingest of type V, and can build a configured subclass by reflection.
 */
package nstream.adapter.common.ingress;

import swim.structure.Record;
import swim.structure.Value;

public abstract class ValueAssembler<V> {

    public ValueAssembler(Value config) {}

    public abstract Value assemble(V ingest) throws AssemblyException;

    public static <V> ValueAssembler<V> create(Value valueAssemblerSettings) {
        // The settings must be a distinct Record whose first slot has the key valueAssembler and a
        // class name as its value. That class is built through its public constructor taking one
        // Value, which receives the whole record. Any other shape, or any reflective failure,
        // returns null.
        if (valueAssemblerSettings != null && valueAssemblerSettings.isDistinct() && valueAssemblerSettings instanceof Record) {
            final String header = valueAssemblerSettings.head().key().stringValue(null);
            final String clazz = valueAssemblerSettings.head().toValue().stringValue(null);
            try {
                return "valueAssembler".equals(header) && clazz != null ?
                        (ValueAssembler<V>) Class.forName(clazz).getConstructor(Value.class).newInstance(valueAssemblerSettings) :
                        null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
