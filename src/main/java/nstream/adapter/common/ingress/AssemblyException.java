/*
 * Checked exception for content that could not be turned into a Value.
 */
package nstream.adapter.common.ingress;

public class AssemblyException extends Exception {
    private static final long serialVersionUID = 1L;

    public AssemblyException(String errorDescription) {
        super(errorDescription);
    }
}
