package oracle.dss.util;

/**
 * Receives the errors, log messages and traces of a component.
 */
public interface ErrorHandler
{
  /**
   * Reports an error.
   *
   * @param throwable the error
   * @param className the class that reports it
   * @param methodName the method that reports it
   */
  public void error(Throwable throwable, String className, String methodName);

  /**
   * Logs a message.
   */
  public void log(String message, String className, String methodName);

  /**
   * Traces a message.
   */
  public void trace(String message, String className, String methodName);
}
