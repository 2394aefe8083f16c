package oracle.dss.thin.beans.calcBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.dss.thin.beans.BIMessage;
import oracle.dss.thin.beans.ChildThinBeanUI;
import oracle.dss.thin.beans.calcBuilder.resource.CalcBuilderBundle;
import oracle.dss.thin.beans.wizard.Wizard;

/**
 * A page of the calculation builder. Its strings come from CalcBuilderBundle under keys that start
 * with its name; its events carry its wizard's name and its index there.
 */
public abstract class BaseCalcPage implements ChildThinBeanUI, CalcPage
{
  private String m_name;
  private Locale m_locale;
  private Object m_parent;
  private CalcCustomizerContext m_calcCustomizerContext;
  private Map<String, BIMessage> m_validationMessages = new HashMap<String, BIMessage>();

  protected BaseCalcPage(String name)
  {
    m_name = name;
  }

  public Locale getLocale()
  {
    return m_locale == null ? Locale.getDefault() : m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public String getResourceString(String key)
  {
    return ResourceBundle.getBundle(CalcBuilderBundle.class.getName(), getLocale()).getString(key);
  }

  public String getTitle()
  {
    return getResourceString(m_name + "_Title");
  }

  public String getDescription()
  {
    return getResourceString(m_name + "_Desc");
  }

  public Object getParentThinBean()
  {
    return m_parent;
  }

  public void setParentThinBean(Object parent)
  {
    m_parent = parent;
  }

  public CalcCustomizerContext getCalcCustomizerContext()
  {
    return m_calcCustomizerContext;
  }

  public void setCalcCustomizerContext(CalcCustomizerContext cc)
  {
    m_calcCustomizerContext = cc;
  }

  /**
   * @return the source named in this page's events: its wizard's name and its index there, e.g.
   * "calcB0", or the page's own name outside a wizard
   */
  public String getEventSource()
  {
    if (m_parent instanceof Wizard)
    {
      Wizard wizard = (Wizard)m_parent;
      for (int i = 0; i < wizard.getChildCount(); i++)
        if (wizard.getChild(i) == this)
          return wizard.getThinBeanName() + i;
    }
    return m_name;
  }

  /**
   * @return the id of this page's fields and grid: its name, after its wizard's name and "_"
   */
  public String getEventOrigin()
  {
    return m_parent instanceof Wizard ? ((Wizard)m_parent).getThinBeanName() + "_" + m_name : m_name;
  }

  /**
   * @return the message for the field of that id, or null
   */
  public BIMessage getValidationMessage(String id)
  {
    return m_validationMessages.get(id);
  }

  public void setValidationMessage(String id, BIMessage message)
  {
    m_validationMessages.put(id, message);
  }

  public void clearValidationData()
  {
    m_validationMessages.clear();
  }
}
