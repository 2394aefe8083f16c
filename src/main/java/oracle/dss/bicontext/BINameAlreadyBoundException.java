package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.NameAlreadyBoundException;

/**
 * A report of a name already bound whose message is read from a resource bundle class.
 */
public class BINameAlreadyBoundException extends NameAlreadyBoundException
{
  public BINameAlreadyBoundException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
