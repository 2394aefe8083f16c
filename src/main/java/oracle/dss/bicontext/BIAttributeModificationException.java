package oracle.dss.bicontext;

import java.util.Locale;

import javax.naming.directory.AttributeModificationException;

/**
 * A failed attribute modification whose message is read from a resource bundle class.
 */
public class BIAttributeModificationException extends AttributeModificationException
{
  public BIAttributeModificationException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(BINamingException.formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }
}
