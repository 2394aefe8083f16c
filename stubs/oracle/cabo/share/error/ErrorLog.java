// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.share.error;

/**
 * Logs the errors met while rendering, to standard error.
 */
public class ErrorLog
{
  public void logMessage(String message)
  {
    System.err.println(message);
  }
}
