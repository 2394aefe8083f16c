// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.share.nls;

import java.util.Locale;

public class LocaleContext
{
  private final Locale m_locale;

  public LocaleContext(Locale locale)
  {
    m_locale = locale;
  }

  public Locale getLocale()
  {
    return m_locale;
  }
}
