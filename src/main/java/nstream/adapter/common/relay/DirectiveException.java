package nstream.adapter.common.relay;

/**
 * This indicates a description of a specialized operation could not be processed.
 *
 * */
public class DirectiveException extends Exception
{
  /**
   * default serial ID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Checked, so callers that create directives must handle or declare it.
   */
  public DirectiveException(String msg)
  {
    super(msg);
  }

  public DirectiveException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
