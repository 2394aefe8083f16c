package oracle.dss.bicontext;

import java.util.Locale;

/**
 * A report of an object that would contain itself whose message is read from a resource bundle class.
 */
public class BICircularReferenceException extends BINamingException
{
  public BICircularReferenceException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(bundleClass, key, args, locale, cause);
  }
}
