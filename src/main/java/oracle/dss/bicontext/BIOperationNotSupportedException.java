package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.OperationNotSupportedException;

/**
 * A report of an operation not supported whose message is read from a resource bundle class.
 */
public class BIOperationNotSupportedException extends OperationNotSupportedException
{
  public BIOperationNotSupportedException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
