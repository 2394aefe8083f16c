package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.NoPermissionException;

/**
 * A report of a missing permission whose message is read from a resource bundle class.
 */
public class BINoPermissionException extends NoPermissionException
{
  public BINoPermissionException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
