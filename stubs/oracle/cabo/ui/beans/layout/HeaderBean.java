// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

/**
 * A heading with its children below it.
 */
public class HeaderBean extends BaseUINode
{
  private final String m_text;

  public HeaderBean(String text)
  {
    m_text = text;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    cxt.getWriter().write("<div" + attr("id", getID()) + "><h2>" + escape(m_text) + "</h2>");
    renderStacked(cxt);
    cxt.getWriter().write("</div>");
  }
}
