package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.CannotProceedException;

/**
 * A report of an operation that cannot proceed whose message is read from a resource bundle class.
 */
public class BICannotProceedException extends CannotProceedException
{
  public BICannotProceedException(Class bundleClass, String key, Object[] args, Throwable cause)
  {
    this(bundleClass, key, args, null, cause);
  }

  public BICannotProceedException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
