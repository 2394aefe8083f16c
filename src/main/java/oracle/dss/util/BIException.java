package oracle.dss.util;

/**
 * An exception of the BI components, with an optional cause.
 */
public class BIException extends Exception
{
  public BIException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
