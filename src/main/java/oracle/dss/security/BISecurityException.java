package oracle.dss.security;

/**
 * A failure of the security layer, e.g. a session used before it is connected.
 */
public class BISecurityException extends Exception
{
  public BISecurityException(String message)
  {
    super(message);
  }
}
