package oracle.dss.util;

/**
 * Implemented by components that take error handlers.
 */
public interface ErrorHandlerCallback
{
  public void addErrorHandler(ErrorHandler errorHandler);
}
