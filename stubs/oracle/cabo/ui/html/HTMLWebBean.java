// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.html;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

/**
 * An HTML element of the given name; one without children is written as its start tag alone.
 */
public class HTMLWebBean extends BaseUINode
{
  private final String m_element;

  public HTMLWebBean(String element)
  {
    m_element = element;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    cxt.getWriter().write("<" + m_element + attr("id", getID()) + ">");
    if (!getIndexedChildren().isEmpty())
    {
      super.renderHTML(cxt);
      cxt.getWriter().write("</" + m_element + ">");
    }
  }
}
