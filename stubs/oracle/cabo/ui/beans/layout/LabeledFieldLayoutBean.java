// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

/**
 * A table of labeled fields: its message children write a row each, the label cell of the width
 * set here (LABEL_WIDTH_PROPERTY while they render).
 */
public class LabeledFieldLayoutBean extends BaseUINode
{
  public static final Object LABEL_WIDTH_PROPERTY = "labelWidth";
  private String m_labelWidth = "";

  public void setLabelWidth(String width)
  {
    m_labelWidth = width;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    Object outer = cxt.getProperty(LABEL_WIDTH_PROPERTY);
    cxt.getWriter().write("<table>");
    cxt.setProperty(LABEL_WIDTH_PROPERTY, m_labelWidth);
    super.renderHTML(cxt);
    cxt.setProperty(LABEL_WIDTH_PROPERTY, outer);
    cxt.getWriter().write("</table>");
  }
}
