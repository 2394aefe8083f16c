package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.directory.InvalidSearchFilterException;

/**
 * A report of an invalid search filter whose message is read from a resource bundle class.
 */
public class BIInvalidSearchFilterException extends InvalidSearchFilterException
{
  public BIInvalidSearchFilterException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
