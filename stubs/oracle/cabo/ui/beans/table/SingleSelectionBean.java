// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.table;

import static oracle.cabo.ui.BaseUINode.attr;

import java.io.IOException;

import oracle.cabo.ui.RenderingContext;

/**
 * A radio per table row; a row is disabled where the value under the disabled binding is true.
 */
public class SingleSelectionBean
{
  private int m_selectedIndex = -1;
  private String m_disabledBinding;
  private String m_shortDesc;

  public void setSelectedIndex(int index)
  {
    m_selectedIndex = index;
  }

  public void setDisabledBinding(String select)
  {
    m_disabledBinding = select;
  }

  public void setShortDesc(String shortDesc)
  {
    m_shortDesc = shortDesc;
  }

  /**
   * Writes the radio of the row at index, the context's current data row.
   */
  public void render(RenderingContext cxt, String name, int index) throws IOException
  {
    Object disabled = m_disabledBinding == null ? null :
      cxt.getCurrentDataObject().selectValue(cxt, m_disabledBinding);
    cxt.getWriter().write("<input type=\"radio\"" + attr("name", name) + attr("value", index) +
      attr("title", m_shortDesc) + (index == m_selectedIndex ? " checked" : "") +
      (Boolean.TRUE.equals(disabled) ? " disabled" : "") + ">");
  }
}
