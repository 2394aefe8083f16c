// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

/**
 * A text input of the given columns; a textarea when it has more than one row.
 */
public class TextInputBean extends BaseUINode
{
  private final String m_name;
  private final String m_value;
  private final int m_columns;
  private final int m_rows;
  private Integer m_maximumLength;

  public TextInputBean(String name, String value, int columns, int rows)
  {
    m_name = name;
    m_value = value;
    m_columns = columns;
    m_rows = rows;
  }

  public void setMaximumLength(int length)
  {
    m_maximumLength = length;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    String attrs = attr("name", m_name) + attr("id", getID());
    if (m_rows > 1)
      cxt.getWriter().write("<textarea" + attrs + attr("maxlength", m_maximumLength) + attr("cols", m_columns) +
        attr("rows", m_rows) + ">" + escape(m_value) + "</textarea>");
    else
      cxt.getWriter().write("<input" + attrs + attr("value", m_value) + attr("maxlength", m_maximumLength) +
        attr("size", m_columns) + ">");
  }
}
