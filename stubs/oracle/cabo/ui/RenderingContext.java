// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.cabo.share.error.ErrorLog;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.share.url.URLEncoder;
import oracle.cabo.ui.data.DataObject;

/**
 * What the nodes of one page render into: the writer, the locale, the facet, the agent's support
 * for partial page rendering, properties set by enclosing nodes and the current data row.
 */
public class RenderingContext
{
  private final Writer m_writer;
  private final LocaleContext m_localeContext;
  private final ErrorLog m_errorLog = new ErrorLog();
  private final URLEncoder m_encoder =
    name -> java.net.URLEncoder.encode(name, StandardCharsets.UTF_8);
  private final Map<Object, Object> m_properties = new HashMap<Object, Object>();
  private DataObject m_currentData;
  private String m_facet;
  private boolean m_partialPage;

  public RenderingContext(Writer writer, Locale locale)
  {
    m_writer = writer;
    m_localeContext = new LocaleContext(locale);
  }

  public Writer getWriter()
  {
    return m_writer;
  }

  public LocaleContext getLocaleContext()
  {
    return m_localeContext;
  }

  public ErrorLog getErrorLog()
  {
    return m_errorLog;
  }

  public URLEncoder getURLEncoder()
  {
    return m_encoder;
  }

  public Object getProperty(Object key)
  {
    return m_properties.get(key);
  }

  public void setProperty(Object key, Object value)
  {
    m_properties.put(key, value);
  }

  /**
   * @return the data row that bound values are read from
   */
  public DataObject getCurrentDataObject()
  {
    return m_currentData;
  }

  public void setCurrentDataObject(DataObject data)
  {
    m_currentData = data;
  }

  /**
   * @return the facet, such as "printable"; null for the default facet
   */
  public String getFacet()
  {
    return m_facet;
  }

  public void setFacet(String facet)
  {
    m_facet = facet;
  }

  public boolean isPartialPageSupported()
  {
    return m_partialPage;
  }

  public void setPartialPageSupported(boolean supported)
  {
    m_partialPage = supported;
  }
}
