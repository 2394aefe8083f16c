package oracle.dss.persistence;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds a locale and the resource bundle of a base name in that locale.
 */
public class LocaleHelper
{
  private String m_baseName;
  private Locale m_locale;

  public LocaleHelper(String baseName)
  {
    this(baseName, Locale.getDefault());
  }

  public LocaleHelper(String baseName, Locale locale)
  {
    m_baseName = baseName;
    m_locale = locale == null ? Locale.getDefault() : locale;
  }

  public Locale getLocale()
  {
    return m_locale;
  }

  /**
   * @return the bundle of the base name in this helper's locale
   */
  public ResourceBundle getBundle()
  {
    return ResourceBundle.getBundle(m_baseName, m_locale);
  }
}
