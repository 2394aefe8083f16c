package oracle.dss.util;

/**
 * The error handler used when none is given: errors and log messages go to
 * standard error, traces are dropped.
 */
public class DefaultErrorHandler implements ErrorHandler
{
  public void error(Throwable throwable, String className, String methodName)
  {
    System.err.println(className + "." + methodName + ": " + throwable);
  }

  public void log(String message, String className, String methodName)
  {
    System.err.println(className + "." + methodName + ": " + message);
  }

  public void trace(String message, String className, String methodName)
  {
  }
}
