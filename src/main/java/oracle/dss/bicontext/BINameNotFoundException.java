package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.NameNotFoundException;

/**
 * A report of a name not found whose message is read from a resource bundle class.
 */
public class BINameNotFoundException extends NameNotFoundException
{
  public BINameNotFoundException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
