package oracle.dss.appmodule.common;

import java.util.Locale;

import oracle.dss.util.ErrorHandler;

/**
 * A server-side component that reports in a locale through an error handler.
 */
public interface ServerComponent
{
  public void setLocale(Locale locale);

  public void setErrorHandler(ErrorHandler handler);
}
