package oracle.dss.bicontext;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.naming.NamingException;

/**
 * A naming exception whose message is read from a resource bundle class.
 */
public class BINamingException extends NamingException
{
  public BINamingException(Class bundleClass, String key, Object[] args, Locale locale, Throwable cause)
  {
    super(formatMessage(bundleClass, key, args, locale));
    setRootCause(cause);
  }

  /**
   * Returns the text of a message: the bundle's pattern for the key, filled
   * with the arguments; the key and arguments alone where the bundle or the
   * key cannot be found.
   *
   * @param bundleClass the resource bundle class, or null
   * @param key the message key
   * @param args the message arguments, or null
   * @param locale the locale, or null for the default one
   */
  public static String formatMessage(Class bundleClass, String key, Object[] args, Locale locale)
  {
    if (locale == null)
      locale = Locale.getDefault();
    try
    {
      ResourceBundle bundle = ResourceBundle.getBundle(bundleClass.getName(), locale);
      return new MessageFormat(bundle.getString(key), locale).format(args);
    }
    catch (NullPointerException | MissingResourceException e)
    {
      return args == null ? key : key + " " + java.util.Arrays.toString(args);
    }
  }
}
