package nstream.adapter.common.relay;

/**
 * Checked failure of a relay DSL directive's interpretation; runtime failures met during an
 * evaluation are wrapped into it.
 */
public class InterpretException extends DirectiveException
{
  private static final long serialVersionUID = 1L;

  public InterpretException(String msg)
  {
    super(msg);
  }

  public InterpretException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
