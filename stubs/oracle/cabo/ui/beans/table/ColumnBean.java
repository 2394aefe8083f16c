// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.data.DataObject;

/**
 * A column's header and the formats of its header and cells ("cellNoWrapFormat", "width").
 */
public class ColumnBean
{
  private DataObject m_headerFormat;
  private DataObject m_format;
  private UINode m_header;

  public void setColumnHeaderFormat(DataObject format)
  {
    m_headerFormat = format;
  }

  public DataObject getColumnHeaderFormat()
  {
    return m_headerFormat;
  }

  public void setColumnFormat(DataObject format)
  {
    m_format = format;
  }

  public DataObject getColumnFormat()
  {
    return m_format;
  }

  public void setColumnHeader(UINode header)
  {
    m_header = header;
  }

  public UINode getColumnHeader()
  {
    return m_header;
  }
}
