// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UIConstants;

/**
 * A form that posts its children's values; they find its name in the context's FORM_NAME_PROPERTY.
 */
public class FormBean extends BaseUINode
{
  private final String m_name;

  public FormBean(String name)
  {
    m_name = name;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    Object outer = cxt.getProperty(UIConstants.FORM_NAME_PROPERTY);
    cxt.getWriter().write("<form" + attr("name", m_name) + attr("id", getID()) + " method=\"post\">");
    cxt.setProperty(UIConstants.FORM_NAME_PROPERTY, m_name);
    super.renderHTML(cxt);
    cxt.setProperty(UIConstants.FORM_NAME_PROPERTY, outer);
    cxt.getWriter().write("</form>");
  }
}
