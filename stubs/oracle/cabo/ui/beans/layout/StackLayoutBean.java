// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

/**
 * Children one below another.
 */
public class StackLayoutBean extends BaseUINode
{
  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    cxt.getWriter().write("<div" + attr("id", getID()) + ">");
    renderStacked(cxt);
    cxt.getWriter().write("</div>");
  }
}
