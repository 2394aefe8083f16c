package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.directory.InvalidSearchControlsException;

/**
 * A report of invalid search controls whose message is read from a resource bundle class.
 */
public class BIInvalidSearchControlsException extends InvalidSearchControlsException
{
  public BIInvalidSearchControlsException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
