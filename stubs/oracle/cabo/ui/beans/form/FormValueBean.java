// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

/**
 * A hidden form value.
 */
public class FormValueBean extends BaseUINode
{
  private final String m_name;
  private final String m_value;

  public FormValueBean(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    cxt.getWriter().write("<input type=\"hidden\"" + attr("name", m_name) + attr("value", m_value) + ">");
  }
}
