// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

/**
 * Empty space of a width and height in pixels.
 */
public class SpacerBean extends BaseUINode
{
  private final int m_width;
  private final int m_height;

  public SpacerBean(int width, int height)
  {
    m_width = width;
    m_height = height;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    cxt.getWriter().write("<div style=\"width:" + m_width + "px;height:" + m_height + "px\"></div>");
  }
}
