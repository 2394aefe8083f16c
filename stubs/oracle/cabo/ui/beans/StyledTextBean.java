// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataBoundValue;

/**
 * Text in a span of a style class; the text may be bound to a key of the current data row.
 */
public class StyledTextBean extends BaseUINode
{
  private Object m_text;
  private String m_styleClass;

  public StyledTextBean()
  {
  }

  public StyledTextBean(String text, String styleClass)
  {
    m_text = text;
    m_styleClass = styleClass;
  }

  public void setTextBinding(String select)
  {
    m_text = new DataBoundValue(select);
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    Object text = m_text instanceof DataBoundValue ? ((DataBoundValue)m_text).getValue(cxt) : m_text;
    cxt.getWriter().write("<span" + attr("class", m_styleClass) + ">" + escape(text) + "</span>");
  }
}
