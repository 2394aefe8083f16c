package oracle.dss.appmodule.client;

/**
 * A session that cannot be connected.
 */
public class BISessionException extends Exception
{
  public BISessionException(String message)
  {
    super(message);
  }
}
