package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.directory.InvalidAttributesException;

/**
 * A report of invalid attributes whose message is read from a resource bundle class.
 */
public class BIInvalidAttributesException extends InvalidAttributesException
{
  public BIInvalidAttributesException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
