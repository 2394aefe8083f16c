package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.NotContextException;

/**
 * A report of a name that is not a context whose message is read from a resource bundle class.
 */
public class BINotContextException extends NotContextException
{
  public BINotContextException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
