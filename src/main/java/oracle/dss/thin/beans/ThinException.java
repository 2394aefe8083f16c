package oracle.dss.thin.beans;

/**
 * A failure of a thin bean, with its cause.
 */
public class ThinException extends Exception
{
  public ThinException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
